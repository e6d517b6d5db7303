/*
 * Plain holder of one user's counts and flags as public int fields, with no logic.
 */
package com.nortator.academe.member.launcher;

import android.support.annotation.Keep;

@Keep
public class IndexUser {
    public int document_number;
    public int gold_number;
    public int is_finish_personal_profile;
    public int is_invite_to;
    public int punch_in_days;
    public int today_punch_in;
}
