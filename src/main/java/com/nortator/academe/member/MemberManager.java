/*
 * A lazily created singleton that keeps no member in memory. Every query reads the preference
 * string and parses it again, and every change rewrites the whole JSON. Sign-in state, push-token
 * binding and token expiry are all derived from that stored copy.
 */
package com.nortator.academe.member;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.base.util.PreferenceHelper;

/**
 * Keeps the signed-in member, token included, as JSON in the local preferences.
 */
public class MemberManager {
    private static final String KEY_MEMBER = "preference_member";
    /**
     * A token with less than a day left counts as expiring.
     */
    private static final long EXPIRY_NOTICE_SECONDS = 24 * 60 * 60;
    private static MemberManager instance;

    public static MemberManager getInstance() {
        if (instance == null) {
            instance = new MemberManager();
        }
        return instance;
    }

    /**
     * The signed-in member, or null before any sign-in.
     */
    public Member getMember() {
        String json = PreferenceHelper.getInstance().getLocalString(KEY_MEMBER, null);
        // A missing or empty stored string gives null rather than a parse.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, Member.class);
    }

    public boolean isLoggedIn() {
        Member member = getMember();
        // A stored member without a token still counts as signed out.
        return member != null && !TextUtils.isEmpty(member.token);
    }

    public void saveMember(Member member) {
        PreferenceHelper.getInstance().putLocalString(KEY_MEMBER, JSON.toJSONString(member));
    }

    public boolean hasNoDeviceToken() {
        Member member = getMember();
        // False when no member is stored, so only a signed-in member can need binding.
        return member != null && TextUtils.isEmpty(member.device_token);
    }

    /**
     * The server has bound this device's push token to the member.
     */
    public void updateDeviceToken() {
        Member member = getMember();
        if (member != null) {
            // Copies the current push token from preferences into the stored member; without a
            // member nothing is written.
            member.device_token = PreferenceHelper.getInstance().getUmengToken();
            saveMember(member);
        }
    }

    public boolean isTokenExpiringSoon() {
        Member member = getMember();
        // Example: 50,000 seconds left is under 86,400, so true; an already passed or zero
        // expired_at also gives true, and no member gives false.
        return member != null && member.expired_at - System.currentTimeMillis() / 1000 < EXPIRY_NOTICE_SECONDS;
    }
}
