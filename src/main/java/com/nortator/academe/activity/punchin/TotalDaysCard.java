/*
 * Keeps the plain card's date text but replaces its title with the total-days string filled in
 * with totalDays, and tags itself 0.
 */
package com.nortator.academe.activity.punchin;

import android.content.Context;

import com.nortator.academe.R;

/**
 * A punch card with the member's total punch-in days.
 */
public class TotalDaysCard extends SimpleCard {
    /**
     * Kept as text and inserted unchanged into the title format.
     */
    private final String totalDays;

    public TotalDaysCard(String totalDays) {
        this.totalDays = totalDays;
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.lottery_card_total_days, totalDays);
    }

    @Override
    public int getTagValue() {
        return 0;
    }
}
