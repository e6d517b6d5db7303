/*
 * Builds one punch card page and renders it to a bitmap. The page shows the member's avatar and
 * nickname, today's weekday and date, a caller-supplied text, and three positive and three
 * negative almanac entries. createView must run before getBitmap, because it sets the background
 * view that getBitmap draws. The almanac entries come from an asset JSON file. Their six chosen
 * indexes are stored through PreferenceHelper and read back on later builds, so a valid stored set
 * is reused instead of drawing new ones. punch and onClick do nothing here.
 */
package com.nortator.academe.activity.homepage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.achievement.PunchCardDialog;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Punch card page that can be rendered to a bitmap.
 * Contains almanac content.
 */
public class PunchAlmanacPage implements View.OnClickListener, PunchCardDialog.PunchCardItem {

    /**
     * Root of the card content, set in createView; getBitmap draws this view, so it is null until
     * createView has run.
     */
    private View background;
    private String text;

    public PunchAlmanacPage(String text) {
        this.text = text;
    }

    @Override
    public Bitmap getBitmap() {
        // The drawing cache is built with a white background so transparent areas come out white.
        // It is copied as a mutable bitmap because destroyDrawingCache releases the cached bitmap
        // right after.
        background.setDrawingCacheEnabled(true);
        background.setDrawingCacheBackgroundColor(Color.WHITE);
        background.buildDrawingCache(false);
        Bitmap cache = background.getDrawingCache();
        Bitmap bitmap = cache.copy(cache.getConfig(), true);
        background.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.dialog_punch_card1, parent, false);
        background = view.findViewById(R.id.adapter_background);
        bindUser(view);
        bindAlmanac(view);

        // week day text
        TextView tipText = (TextView) view.findViewById(R.id.adapter_tip);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        String[] weekdays = view.getResources().getStringArray(R.array.punch_card_week);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an
        // index from 0 to 6; the array needs at least seven entries.
        tipText.setText(weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        // date text
        String date = view.getResources().getString(R.string.punch_card_date_format);
        // The pattern comes from a string resource, so the date layout is set by resources rather
        // than by code.
        SimpleDateFormat format = new SimpleDateFormat(date, Locale.getDefault());
        TextView dateText = (TextView) view.findViewById(R.id.adapter_date);
        dateText.setText(format.format(new Date(System.currentTimeMillis())));

        TextView companyText = (TextView) view.findViewById(R.id.adapter_text);
        companyText.setText(text);
        return view;
    }

    @Override
    public void punch() {
        // do nothing.
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

    @Override
    public int getId() {
        // Fixed id for this page kind; the keyword page returns 3 and the motto page 2.
        return 1;
    }

    /**
     * bind nickname and avatar.
     */
    private void bindUser(View view) {
        Member member = MemberManager.getInstance().getMember();

        ImageView imageView = (ImageView) view.findViewById(R.id.adapter_image);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        // The avatar loads asynchronously with memory and disk caching. The member is read without
        // a null check, so MemberManager must hold a member when the view is built.
        ImageLoader.getInstance().displayImage(member.avatar, imageView, options);
         // nickname text
        TextView nicknameText = (TextView) view.findViewById(R.id.adapter_title);
        nicknameText.setText(member.nickname);


    }

    /**
     * bind punch almanac context data.
     */
    private void bindAlmanac(View view) {
        String json = BitmapUtils.readAssetText(view.getContext(), "punch_card_taboo.json");

        // The asset must hold arrays named positive and negative; every index used below points
        // into one of them.
        JSONObject jsonObject = JSON.parseObject(json);
        JSONArray positive = jsonObject.getJSONArray("positive");
        JSONArray negative = jsonObject.getJSONArray("negative");

        TextView right = (TextView) view.findViewById(R.id.dialog_right);
        TextView left = (TextView) view.findViewById(R.id.dialog_left);

        StringBuilder leftBuilder = new StringBuilder();
        StringBuilder rightBuilder = new StringBuilder();

        // today used index sets.
        String str = PreferenceHelper.getInstance().getDatedValue("punch_almanac_data", "punch_almanac_today");
        List<Integer> indexes;
        // An empty stored value leaves indexes null, which sends control to the fresh draw.
        if (!TextUtils.isEmpty(str)) {
            indexes = JSON.parseArray(str, Integer.class);
        }
        else {
            indexes = null;
        }

        // Exactly six stored indexes are required: positions 0 to 2 point into positive and 3 to 5
        // into negative. A list of any other size is ignored and replaced.
        if (indexes != null && indexes.size() == 6) {
            // positive
            leftBuilder.append(positive.get(indexes.get(0))).append("\n")
                    .append(positive.get(indexes.get(1))).append("\n")
                    .append(positive.get(indexes.get(2)));
            // negative
            rightBuilder.append(negative.get(indexes.get(3))).append("\n")
                    .append(negative.get(indexes.get(4))).append("\n")
                    .append(negative.get(indexes.get(5)));
            left.setText(leftBuilder.toString());
            right.setText(rightBuilder.toString());
        }
        else {
            indexes = new ArrayList<>();
            int len = positive.size(), index;
            // Each pass scales Math.random() to an index from 0 to len-1 and keeps it only if it
            // is new, until there are three distinct indexes. For example, with len 10, a random
            // value of 0.37 gives index 3. positive needs at least three entries for this loop to
            // finish.
            do {
                index = (int) (Math.random() * len);
                if (!indexes.contains(index)) {
                    indexes.add(index);
                }
            } while (indexes.size() != 3);

            List<Integer> negativeIndexes = new ArrayList<>();
            len = negative.size();
            do {
                index = (int) (Math.random() * len);
                if (!negativeIndexes.contains(index)) {
                    negativeIndexes.add(index);
                }
            } while (negativeIndexes.size() != 3);

            // Appending the negative picks after the positive ones gives the same six-slot layout
            // that the stored branch reads.
            indexes.addAll(negativeIndexes);

            leftBuilder.append(positive.get(indexes.get(0))).append("\n")
                    .append(positive.get(indexes.get(1))).append("\n")
                    .append(positive.get(indexes.get(2)));

            rightBuilder.append(negative.get(indexes.get(3))).append("\n")
                    .append(negative.get(indexes.get(4))).append("\n")
                    .append(negative.get(indexes.get(5)));
            left.setText(leftBuilder.toString());
            right.setText(rightBuilder.toString());

            // The six indexes are stored as a JSON array string under the same keys that
            // getDatedValue reads, so the reuse branch can read them back.
            PreferenceHelper.getInstance().saveDailyValue("punch_almanac_data", JSON.toJSONString(indexes), "punch_almanac_today");
        }
    }
}
