/*
 * Filled by fastjson from the draw answer through the snake_case public fields; the getters return
 * those fields unchanged.
 */
package com.nortator.academe.activity.punchin;

import android.support.annotation.Keep;

/**
 * The award a draw gave, as the draw answer names it; amount is the money of a random red packet.
 */
@Keep
public class LotteryAward {
    /**
     * Compared with each wheel slot's token to pick the slot the wheel stops on.
     */
    public String award_token;
    public String award_name;
    public String amount;

    public String getToken() {
        return award_token;
    }

    public String getName() {
        return award_name;
    }

    public String getAmount() {
        return amount;
    }
}
