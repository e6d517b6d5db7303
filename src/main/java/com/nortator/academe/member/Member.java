/*
 * A plain holder mapped by fastjson, stored whole as JSON by MemberManager and parsed again on
 * every getMember call.
 */
package com.nortator.academe.member;

import android.support.annotation.Keep;

/**
 * The signed-in member as the server sends it (sign-in and user info). token, expired_at (unix
 * seconds) and device_token are the member's session: every request carries the token.
 */
@Keep
public class Member {
    public String nickname;
    public String avatar;
    public String invite_code;
    public String school_name;
    public String titles;
    public String first_school_name;
    public String token;
    public long expired_at;
    public String device_token;
}
