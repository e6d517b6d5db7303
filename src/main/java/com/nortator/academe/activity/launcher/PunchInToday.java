/*
 * Plain public-field holders for punch-in data; @Keep stops code shrinkers from renaming or
 * removing these classes, so the field names stay exactly as written.
 */
package com.nortator.academe.activity.launcher;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class PunchInToday{

    public List<WeeklyPunch> weekly_punchins;
    public List<MonthlyPunch> monthly_punchins;

    /**
     * Day counts and awards are strings here, while today_punch_in_credits is an int.
     */
    public String keep_punchin_days;
    public String total_punchin_days;
    public String award_credits;
    public String award_coins;
    public int today_punch_in_credits;
    public String try_luck_url;
    public PunchActivity activity;

    @Keep
    public static class WeeklyPunch {
        public String created;
        public String award_credits;
        public int keep_days;
    }

    /**
     * The activity card under today's punch: its image and the page it opens.
     */
    @Keep
    public static class PunchActivity {
        public String btn_link;
        public String btn_img_url;
    }

    @Keep
    public static class MonthlyPunch {
        /**
         * created is a long here but a String in WeeklyPunch.
         */
        public long created;
        public String award_credits;
    }
}
