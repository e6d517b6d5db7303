/*
 * Holds every server address as a public static string built from two bases, plus helpers that
 * build request parameters, judge answers and compose web-app routes. The static block fills all
 * addresses from default bases when the class is first used. init can be called again to point
 * them elsewhere, overwriting every field. createParams reads the stored member through
 * MemberManager, and the hash-route helpers compare against the current mobile base, so they
 * follow any init call.
 */
package com.nortator.academe.network;

import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.PreferenceHelper;

import java.util.Locale;

/**
 * Addresses of the app's own server: the API under the base, the web app's pages under the mobile
 * base. init changes both at run time, and every address is built again from them.
 */
public class ApiConfig {
    /**
     * Routes of the web app.
     */
    public enum WebRoute {
        COINS, SHARED, SETTING, MANAGE, CREATE, UPLOAD
    }

    private static String base;
    private static String mobileBase;

    /**
     * Public and reassigned by init, so read them at the moment of use; a value copied earlier
     * keeps the old base.
     */
    public static String signinUrl;
    public static String wxLoginUrl;
    public static String voteUrl;
    public static String cancelVoteUrl;
    public static String recommendCategoriesUrl;
    public static String recommendUrl;
    public static String creditRecordUrl;
    public static String fillPunchGapUrl;
    public static String bannersUrl;
    public static String recommendedUrl;
    public static String userInfoUrl;
    public static String unreadCountUrl;
    public static String personalCountUrl;
    public static String forgetPasswordMailUrl;
    public static String uploadUrl;
    public static String lotteryInfoUrl;
    public static String drawLotteryUrl;
    public static String todayActionStatsUrl;

    public static String forgetPasswordUrl;
    public static String notificationNavUrl;
    public static String memberCenterUrl;
    public static String acaHelperUrl;
    /**
     * A String.format template: %s is the member's invite code.
     */
    public static String inviteCodeUrl;
    public static String tryLuckUrl;

    static {
        // Runs once when the class loads, so no address is null even before init is called
        // elsewhere.
        init("http://api.academe.example", "http://api.academe.example/mobile");
    }

    /**
     * Rebuilds every address from the new bases; an address added to this class must also be built
     * here, or it keeps the old base.
     */
    public static void init(String apiBase, String mobile) {
        base = apiBase;
        mobileBase = mobile;
        signinUrl = base + "/api/user/signin";
        wxLoginUrl = base + "/api/user/wx_login";
        voteUrl = base + "/api/post/vote";
        cancelVoteUrl = base + "/api/post/cancel_vote";
        recommendCategoriesUrl = base + "/api/post/recommend_categories";
        recommendUrl = base + "/api/post/recommend";
        creditRecordUrl = base + "/api/user/credit_record";
        fillPunchGapUrl = base + "/api/user/fill_punch_gap";
        bannersUrl = base + "/api/home/banners";
        recommendedUrl = base + "/api/home/recommended";
        userInfoUrl = base + "/api/user/info";
        unreadCountUrl = base + "/api/user/unread_count";
        personalCountUrl = base + "/api/user/personal_count";
        forgetPasswordMailUrl = base + "/api/user/forget_password";
        uploadUrl = base + "/api/document/upload";
        lotteryInfoUrl = base + "/api/user/get_lottery_info";
        drawLotteryUrl = base + "/api/user/draw_of_lottery";
        todayActionStatsUrl = base + "/api/user/today_action_stats";

        forgetPasswordUrl = mobileBase + "/user/forget_password";
        notificationNavUrl = mobileBase + "/#/notification";
        memberCenterUrl = mobileBase + "/#/member";
        acaHelperUrl = mobileBase + "/#/helper";
        inviteCodeUrl = mobileBase + "/user/invite?code=%s";
        tryLuckUrl = mobileBase + "/#/luck";
    }

    /**
     * Every request carries the member's token (once signed in) and this device's push token.
     */
    public static ApiParams createParams(HttpCycleContext context) {
        ApiParams params = new ApiParams(context);
        Member member = MemberManager.getInstance().getMember();
        if (member != null) {
            params.addFormDataPart("token", member.token);
        }
        // Sent always, even before sign-in, with the push token read from preferences.
        params.addFormDataPart("device_token", PreferenceHelper.getInstance().getUmengToken());
        return params;
    }

    public static boolean isSuccess(JSONObject json) {
        // Only code 1 counts; a null answer or a missing code, which fastjson's getIntValue reads
        // as 0, gives false.
        return json != null && json.getIntValue("code") == 1;
    }

    /**
     * A page of the web app is a hash route under the mobile base.
     */
    public static boolean isHashRoute(String url) {
        // Example: mobileBase + "/#/member" passes, while a hash address under the API base fails
        // the prefix test.
        return url != null && url.startsWith(mobileBase) && url.contains("#/");
    }

    /**
     * Within the web app only the route changes; from anywhere else the web app opens at it.
     */
    public static String buildHashUrl(String currentUrl, String action) {
        // Example: from mobileBase + "/#/member?x" the page is mobileBase + "/", giving mobileBase
        // + "/#/coins" for coins; a null or foreign currentUrl gives the same result.
        String page = isHashRoute(currentUrl) ? currentUrl.substring(0, currentUrl.indexOf("#/")) : mobileBase + "/";
        return page + "#/" + action;
    }

    public static String buildRoute(String currentUrl, WebRoute route) {
        // Locale.US keeps the lowercasing of names such as SETTING independent of the device
        // language.
        return buildHashUrl(currentUrl, route.name().toLowerCase(Locale.US));
    }

    /**
     * One record for creditRecordUrl: the event and when it happened (unix seconds).
     */
    public static JSONObject buildEvent(String name, long unixSeconds) {
        JSONObject event = new JSONObject();
        event.put("event", name);
        event.put("created", unixSeconds);
        return event;
    }
}
