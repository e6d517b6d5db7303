/*
 * Pops up the details of one level privilege: its name as the title, an icon, a description and a
 * short "LV n" label. setLevel must be called before the view is created, because onCreateView
 * fills every view from the stored name and code straight away. The code string picks the icon,
 * description and label in bindLevelIcon. Both the cancel and submit buttons close the dialog with
 * code -9, so the caller cannot tell them apart.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogFragment;

public class LevelProfitDialog extends BaseDialogFragment implements View.OnClickListener {
    private String levelName;
    /**
     * Privilege code in the form "LV<level>-<index>", for example "LV2-1"; it decides everything
     * except the title.
     */
    private String levelCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_level_profit, container, false);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_submit).setOnClickListener(this);
        TextView txtView = (TextView) view.findViewById(R.id.dialog_content);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView levelView = (TextView) view.findViewById(R.id.dialog_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_image);
        // Fills all four views at once, so the level must already be set when the view is built.
        bindLevelIcon(imageView, titleView, levelView, txtView);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Shared by the cancel and submit buttons, so both close with the same code.
        dismissWithCode(-9);
    }

    /**
     * Only stores the values; it has no effect on a view that has already been created.
     */
    public void setLevel(String name, String code) {
        levelCode = code;
        levelName = name;
    }

    /**
     * Compares the code against a fixed list of exact strings. The number in the label is the
     * level before the dash, for example "LV5-2" gives "LV 5". A null or unknown code matches no
     * branch, so the icon, description and label keep their layout defaults while the title still
     * shows the name.
     */
    private void bindLevelIcon(ImageView imageView, TextView titleView, TextView levelView, TextView txtView) {
        // Shared prefix "LV " that each branch completes with the level number.
        StringBuilder builder = new StringBuilder("LV").append(" ");
        titleView.setText(levelName);

        if ("LV1-1".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_uploading);
            txtView.setText(R.string.level_description_uploading);
            levelView.setText(builder.append(1).toString());
        } else if ("LV1-2".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_manage);
            txtView.setText(R.string.level_description_manage);
            levelView.setText(builder.append(1).toString());
        } else if ("LV1-3".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_download);
            txtView.setText(R.string.level_description_download);
            levelView.setText(builder.append(1).toString());
        } else if ("LV1-4".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_share);
            txtView.setText(R.string.level_description_share);
            levelView.setText(builder.append(1).toString());
        } else if ("LV1-5".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_generatedate);
            txtView.setText(R.string.level_description_generate);
            levelView.setText(builder.append(1).toString());
        } else if ("LV1-6".equals(levelCode)) {
            // Reuses the same icon as "LV1-5" but shows a different description.
            imageView.setImageResource(R.drawable.pop_profit_generatedate);
            txtView.setText(R.string.level_description_template1);
            levelView.setText(builder.append(1).toString());
        } else if ("LV2-1".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_cataloguetemplate);
            txtView.setText(R.string.level_description_template2);
            levelView.setText(builder.append(2).toString());
        } else if ("LV2-2".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_collectform);
            txtView.setText(R.string.level_description_collect);
            levelView.setText(builder.append(2).toString());
        } else if ("LV3-1".equals(levelCode)) {
            // Same icon as "LV2-1"; only the description and the level label differ.
            imageView.setImageResource(R.drawable.pop_profit_cataloguetemplate);
            txtView.setText(R.string.level_description_template3);
            levelView.setText(builder.append(3).toString());
        } else if ("LV3-2".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_summarizetask);
            txtView.setText(R.string.level_description_summarize);
            levelView.setText(builder.append(3).toString());
        } else if ("LV4-1".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_fillinform);
            txtView.setText(R.string.level_description_fill);
            levelView.setText(builder.append(4).toString());
        } else if ("LV5-1".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_folder);
            txtView.setText(R.string.level_description_folder1);
            levelView.setText(builder.append(5).toString());
        } else if ("LV5-2".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_approveexpert);
            txtView.setText(R.string.level_description_approve);
            levelView.setText(builder.append(5).toString());
        } else if ("LV6-1".equals(levelCode)) {
            // Same folder icon as "LV5-1", with its own description.
            imageView.setImageResource(R.drawable.pop_profit_folder);
            txtView.setText(R.string.level_description_folder4);
            levelView.setText(builder.append(6).toString());
        } else if ("LV6-2".equals(levelCode)) {
            imageView.setImageResource(R.drawable.pop_profit_belowthelineright);
            txtView.setText(R.string.level_description_offline);
            levelView.setText(builder.append(6).toString());
        }
    }
}
