/*
 * Extends IndexUser with the punch-in streak, today's credits, a load-day stamp and the month's
 * star members, all mapped by fastjson from the public fields.
 */
package com.nortator.academe.member.homepage;

import android.support.annotation.Keep;

import com.nortator.academe.member.Member;
import com.nortator.academe.member.launcher.IndexUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The home index's counts of the member (personalCountUrl), with the day they were loaded and the
 * stars of the month.
 */
@Keep
public class HomePageUser extends IndexUser {
    public int keep_punchin_days;
    public int today_punch_in_credits;
    /**
     * The day the counts were loaded (onCreateDate), so cached counts tell today from another day.
     */
    public String date;
    public StarUsers star_users;

    public String onCreateDate() {
        // A new formatter on each call gives the current day as yyyy-MM-dd in the device's time
        // zone, so comparing it with date as a string tells days apart.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * The new member's missions: the profile filled in, a document uploaded and a friend invited.
     */
    public boolean isMissionFinished() {
        // All three must hold; for example, a filled profile and 3 documents with no friend
        // invited still give false.
        return is_finish_personal_profile == 1 && document_number > 0 && is_invite_to == 1;
    }

    @Keep
    public static class StarUsers {
        public MonthStar most_experience;
        public MonthStar most_punchin;
        public MonthStar most_invite;
        public MonthStar most_upload;
    }

    @Keep
    public static class MonthStar {
        public Member user;
        public int count;
    }
}
