/*
 * Plain holder of four public String fields describing one user, with no logic.
 */
package com.nortator.academe.member.launcher;

import android.support.annotation.Keep;

@Keep
public class TodayStar {
    public String nickname;
    public String punch_in_days;
    public String school_name;
    public String share_times;
}
