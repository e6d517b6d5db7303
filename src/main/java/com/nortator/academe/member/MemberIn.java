/*
 * A holder that fastjson fills from a sign-in answer; the getters return the public fields
 * unchanged.
 */
package com.nortator.academe.member;

import android.support.annotation.Keep;

/**
 * The data of a sign-in answer: the token and the member it belongs to.
 */
@Keep
public class MemberIn {
    public String token;
    public Member user;

    public String getToken() {
        return token;
    }

    public Member getUser() {
        return user;
    }
}
