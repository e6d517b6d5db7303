/*
 * Level-up celebration dialog showing the new level's badge, a title and a row for each reward the
 * level unlocks. setLevelAndCoins must be called before the view is created, because onCreateView
 * draws the badge, title and reward rows from those two fields. Only levels 2 to 6 get a badge and
 * rewards; any other level leaves the badge as the layout default and the reward area empty. The
 * bottom button closes with code -8 and every other click closes with -7.
 */
package com.nortator.academe.achievement;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogFragment;

public class LevelUpDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * New level; 2 to 6 have a badge and rewards, other values show neither.
     */
    private int level;
    /**
     * Coin reward, shown as a number in front of the coins text.
     */
    private int coins;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_level_up, container, false);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_image);
        setLevelImage(imageView);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        setTitleText(titleView);
        LinearLayout awardLayout = (LinearLayout) view.findViewById(R.id.dialog_center);
        addAwards(inflater, awardLayout);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogSurprise);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // No setCanceledOnTouchOutside call here, unlike the other dialogs in this package, so an
        // outside touch keeps the default behaviour of this theme.
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The bottom button gets -8; the cancel button and anything else get -7.
        if (v.getId() == R.id.dialog_bottom) {
            dismissWithCode(-8);
        } else {
            dismissWithCode(-7);
        }
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    /**
     * Only stores the values; call it before the dialog is shown, because the view reads them when
     * it is built.
     */
    public void setLevelAndCoins(int level, int coins) {
        this.level = level;
        this.coins = coins;
    }

    /**
     * The award layout must have an ImageView as its first child and a TextView as its second,
     * because they are read by position. It is inflated without attaching, so the caller adds it.
     */
    private View createAwardView(LayoutInflater inflater, LinearLayout parent,
                                 int resId, String title, int color) {
        LinearLayout canvas = (LinearLayout) inflater.inflate(R.layout.dialog_level_up_award, parent, false);
        ImageView imageView = (ImageView) canvas.getChildAt(0);
        imageView.setImageResource(resId);
        TextView textView = (TextView) canvas.getChildAt(1);
        textView.setTextColor(color);
        textView.setText(title);

        return canvas;
    }

    /**
     * Adds the reward rows in a fixed order per level. Most levels get three rows with the coins
     * row in the middle; level 4 gets two rows with coins first. For example, with 120 coins the
     * coin row reads "120" followed by the coins text.
     */
    private void addAwards(LayoutInflater inflater, LinearLayout parent) {
        if (level == 2) {
            // The number glued to the end of the list text is the level itself, here 2.
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_profit_cataloguetemplate, getString(R.string.level_up_list) + "2", Color.parseColor("#71C684")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_profit_collectform, getString(R.string.level_up_form_count), Color.parseColor("#56ACEA")));
        } else if (level == 3) {
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_profit_cataloguetemplate, getString(R.string.level_up_list) + "3", Color.parseColor("#71C684")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_profit_approveexpert, getString(R.string.level_up_knot_helper), Color.parseColor("#56ACEA")));
        } else if (level == 4) {
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_profit_fillinform, getString(R.string.level_up_form_fill), Color.parseColor("#56ACEA")));
        } else if (level == 5) {
            // "X1" here and "X4" at level 6 are appended to the box text as the box count.
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_upgrade_folder, getString(R.string.level_up_box) + "X1", Color.parseColor("#71C684")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_upgrade_approveexpert, getString(R.string.level_up_approveexpert), Color.parseColor("#56ACEA")));
        } else if (level == 6) {
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_upgrade_folder, getString(R.string.level_up_box) + "X4", Color.parseColor("#71C684")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_gold, coins + getString(R.string.surprise_lucky_coins), Color.parseColor("#FBB43F")));
            parent.addView(createAwardView(inflater, parent, R.drawable.pop_level_belowthelineright, getString(R.string.level_up_offline), Color.parseColor("#56ACEA")));
        }
    }

    private void setLevelImage(ImageView imageView) {
        // Levels without a case keep the image set in the layout.
        switch (level) {
            case 2:
                imageView.setImageResource(R.drawable.pop_upgrade_lv2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.pop_upgrade_lv3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.pop_upgrade_lv4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.pop_upgrade_lv5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.pop_upgrade_lv6);
                break;
        }
    }

    private void setTitleText(TextView textView) {
        // Level 4 gets its own title; every other level, including those without rewards, uses the
        // other one.
        if (level == 4) {
            textView.setText(R.string.level_up_reward2);
        } else {
            textView.setText(R.string.level_up_reward3);
        }
    }
}
