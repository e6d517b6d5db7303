/*
 * Builds one calendar cell by counting back from the first day of the following month. It checks a
 * month's punch list for that day by formatting both as day strings.
 */
package com.nortator.academe.member.homepage;

import com.nortator.academe.activity.launcher.PunchInToday;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One day of the punch-in month calendar, placed back from the first day of the next month.
 */
public class PunchCalendarDay {
    private final int dayIndex;
    private final Date date;

    public PunchCalendarDay(SimpleDateFormat format, long nextMonthTime, int dayIndex, int maxDay) {
        this.dayIndex = dayIndex;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextMonthTime);
        // With maxDay 30 and nextMonthTime on the next month's first day, dayIndex 1 moves back 30
        // days to the 1st and dayIndex 30 moves back one day to the 30th.
        calendar.add(Calendar.DAY_OF_MONTH, dayIndex - maxDay - 1);
        this.date = calendar.getTime();
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Whether a punch (created in unix seconds) falls on this day, as the format writes days.
     */
    public boolean containsPunchOn(SimpleDateFormat format, List<PunchInToday.MonthlyPunch> punches) {
        String day = format.format(date);
        // A null list is treated as empty and gives false.
        for (int i = 0; punches != null && i < punches.size(); i++) {
            // created is in seconds, hence times 1000 for Date; the match counts as the same day
            // only if the format prints just the day fields.
            if (day.equals(format.format(new Date(punches.get(i).created * 1000)))) {
                return true;
            }
        }
        return false;
    }
}
