/*
 * Sends user create and login requests as POSTs to the help address saved in SPUtils, through one
 * shared instance.
 */
package com.kf5.sdk.system;

import com.kf5.sdk.system.internet.BaseHttpManager;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;
import com.kf5Engine.api.KF5API;

import java.util.Map;

/**
 * 操作用户服务接口
 */
public final class UserInfoAPI extends BaseHttpManager {

    private static UserInfoAPI mUserInfoAPI;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each constructing one.
     */
    public static UserInfoAPI getInstance() {
        if (mUserInfoAPI == null) {
            synchronized (UserInfoAPI.class) {
                if (mUserInfoAPI == null) {
                    mUserInfoAPI = new UserInfoAPI();
                }
            }
        }
        return mUserInfoAPI;
    }

    private UserInfoAPI() {

    }

    /**
     * The URL is rebuilt from the stored help address on every call, so a changed address applies
     * to the next request.
     */
    public void createUser(Map<String, String> dataMap, HttpRequestCallBack callBack) {
        String url = KF5API.createUser(SPUtils.getHelpAddress());
        sendPostRequest(url, dataMap, callBack);
    }

    public void loginUser(Map<String, String> dataMap, HttpRequestCallBack callBack) {
        String url = KF5API.loginUser(SPUtils.getHelpAddress());
        sendPostRequest(url, dataMap, callBack);
    }
}
