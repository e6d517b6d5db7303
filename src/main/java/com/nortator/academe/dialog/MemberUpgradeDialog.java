/*
 * Shows a level-up reward popup: an image for the new level, a reward heading and one row per
 * reward, all picked from level and coins. setLevelAndCoins must be called before the view is
 * created, because onCreateView reads both fields once to build the content. Only levels 2 to 6
 * get an image and award rows; any other level, including the default 0, shows none of them and
 * the reward3 heading. The bottom button closes with code -8 and the cancel button with -7.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

public class MemberUpgradeDialog extends BaseDialog implements View.OnClickListener {

    private int level;
    /**
     * Coin reward, printed ahead of the coin label in every level's coin row.
     */
    private int coins;

    public MemberUpgradeDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_level_up, container, false);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ImageView levelImage = (ImageView) view.findViewById(R.id.dialog_image);
        // Image, heading and award rows are built once here from the current fields; later
        // setLevelAndCoins calls do not update a dialog already shown.
        bindLevelImage(levelImage);

        TextView rewardTitle = (TextView) view.findViewById(R.id.dialog_title);
        bindRewardText(rewardTitle);

        LinearLayout center = (LinearLayout) view.findViewById(R.id.dialog_center);
        addAwards(inflater, center);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the DialogSurprise theme; unlike the guide dialogs it does not change the
        // outside-touch setting, so the Dialog default applies.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogSurprise);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.dialog_bottom) {
            dismissWithCode(-8);

        } else {//cancel
            // Any click not from dialog_bottom lands here; dialog_cancel is the only other view
            // wired to this listener.
            dismissWithCode(-7);
        }
    }

    @Override
    public int getDialogWidth() {
        // Asks the base dialog for MATCH_PARENT width; the height is not overridden here.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setLevelAndCoins(int level, int coins) {
        this.level = level;
        this.coins = coins;
    }

    /**
     * Builds one award row without attaching it, so the caller adds it to center; the row layout
     * must keep an ImageView as child 0 and a TextView as child 1, or the casts throw.
     */
    private View createAwardView(LayoutInflater inflater, LinearLayout center, @DrawableRes int icon, String title, @ColorInt int color) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_level_up_award, center, false);
        ((ImageView) layout.getChildAt(0)).setImageResource(icon);
        TextView awardView = (TextView) layout.getChildAt(1);
        awardView.setTextColor(color);
        awardView.setText(title);

        return layout;
    }

    private void addAwards(LayoutInflater inflater, LinearLayout center) {
        if (level == 2) {
            // Each level adds its rows top to bottom; e.g. level 2 with coins 50 gives the list
            // text with 2 appended, then "50" followed by the coin label, then the form count
            // text.
            center.addView(createAwardView(inflater, center, R.drawable.pop_profit_cataloguetemplate,  getString(R.string.level_up_list) + 2, Color.parseColor("#71C684")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_profit_collectform, getString(R.string.level_up_form_count), Color.parseColor("#56ACEA")));

        } else if (level == 3) {
            center.addView(createAwardView(inflater, center, R.drawable.pop_profit_cataloguetemplate,  getString(R.string.level_up_list) + 3, Color.parseColor("#71C684")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_profit_approveexpert, getString(R.string.level_up_knot_helper), Color.parseColor("#56ACEA")));

        } else if (level == 4) {
            // Level 4 has only two rows: coins and form fill.
            center.addView(createAwardView(inflater, center, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_profit_fillinform, getString(R.string.level_up_form_fill), Color.parseColor("#56ACEA")));

        } else if (level == 5) {
            // Levels 5 and 6 share the box row and differ only in the X1 or X4 count and in the
            // last row.
            center.addView(createAwardView(inflater, center, R.drawable.pop_level_upgrade_folder, getString(R.string.level_up_box) + "X1", Color.parseColor("#71C684")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_level_upgrade_approveexpert, getString(R.string.level_up_approveexpert), Color.parseColor("#56ACEA")));

        } else if (level == 6) {
            center.addView(createAwardView(inflater, center, R.drawable.pop_level_upgrade_folder, getString(R.string.level_up_box) + "X4", Color.parseColor("#71C684")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));

            center.addView(createAwardView(inflater, center, R.drawable.pop_level_belowthelineright, getString(R.string.level_up_offline), Color.parseColor("#56ACEA")));
        }
    }

    private void bindLevelImage(ImageView img) {
        // Levels outside 2 to 6 match no case, leaving whatever image the layout gives the view.
        switch (level) {
            case 2:
                img.setImageResource(R.drawable.pop_upgrade_lv2);
                break;
            case 3:
                img.setImageResource(R.drawable.pop_upgrade_lv3);
                break;
            case 4:
                img.setImageResource(R.drawable.pop_upgrade_lv4);
                break;
            case 5:
                img.setImageResource(R.drawable.pop_upgrade_lv5);
                break;
            case 6:
                img.setImageResource(R.drawable.pop_upgrade_lv6);
                break;

        }
    }

    private void bindRewardText(TextView rewardTitle) {
        // Only level 4 gets the reward2 heading; every other value, including levels with no award
        // rows, gets reward3.
        if (level == 4) {
            rewardTitle.setText(R.string.level_up_reward2);

        } else {
            rewardTitle.setText(R.string.level_up_reward3);
        }
    }
}
