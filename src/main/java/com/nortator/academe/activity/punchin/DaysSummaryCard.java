/*
 * Replaces only the body text of the plain punch card with the summary string filled in with
 * totalDays; the base title stays.
 */
package com.nortator.academe.activity.punchin;

import android.content.Context;

import com.nortator.academe.R;

/**
 * A punch card that sums up the member's days of study.
 */
public class DaysSummaryCard extends SimpleCard {
    private final String totalDays;

    public DaysSummaryCard(String totalDays) {
        this.totalDays = totalDays;
    }

    @Override
    protected String getText(Context context) {
        return context.getString(R.string.lottery_card_summary, totalDays);
    }

    @Override
    public int getTagValue() {
        // Differs from the plain card's 1 and the total-days card's 0.
        return 2;
    }
}
