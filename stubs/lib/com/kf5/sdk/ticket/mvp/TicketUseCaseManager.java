/* Stand-in for the KF5 help-desk SDK (not served): the ticket request to the KF5 service. */
package com.kf5.sdk.ticket.mvp;

import com.kf5.sdk.system.internet.BaseHttpManager;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;
import com.kf5Engine.api.KF5API;

import java.util.HashMap;
import java.util.Map;

public class TicketUseCaseManager extends BaseHttpManager {

    public static TicketUseCaseManager provideTicketFeedBackCase() {
        return new TicketUseCaseManager();
    }

    /** Creates a ticket with these fields for the signed-in KF5 user. */
    void createTicket(Map<String, String> fields, HttpRequestCallBack callBack) {
        Map<String, String> dataMap = new HashMap<>(fields);
        dataMap.put("userToken", SPUtils.getUserToken());
        sendPostRequest(KF5API.createTicket(SPUtils.getHelpAddress()), dataMap, callBack);
    }
}
