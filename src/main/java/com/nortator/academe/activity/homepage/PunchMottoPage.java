/*
 * Builds the motto punch card page and renders it to a bitmap. The page shows the avatar and
 * nickname, a sign-day count inserted into a format string, today's date spelled through resource
 * arrays, and a random motto with its speaker. createView assigns saysText and peopleText, then
 * calls onClick once so a motto shows on first display. Tapping either text calls onClick again,
 * which draws another motto. The motto list is read from an asset on first use and kept in mottos.
 */
package com.nortator.academe.activity.homepage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.achievement.PunchCardDialog;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Punch card page that can be rendered to a bitmap.
 * Contains celebrity motto.
 */
public class PunchMottoPage implements View.OnClickListener, PunchCardDialog.PunchCardItem {

    /**
     * Parsed motto asset, loaded lazily by showRandomMotto and reused afterwards.
     */
    private JSONArray mottos;
    /**
     * The caller's sign-day value, passed into the punch_card_sign_keep format string.
     */
    private String signDays;
    private TextView peopleText;
    private View background;
    private TextView saysText;

    public PunchMottoPage(String signDays) {
        this.signDays = signDays;
    }

    @Override
    public Bitmap getBitmap() {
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
        View view = inflater.inflate(R.layout.dialog_punch_card2, parent, false);
        background = view.findViewById(R.id.adapter_background);
        bindUser(view);
        bindSignDate(view);

        peopleText = (TextView) view.findViewById(R.id.adapter_text);
        peopleText.setOnClickListener(this);

        saysText = (TextView) view.findViewById(R.id.adapter_content);
        saysText.setOnClickListener(this);

        // Called only after both text fields are assigned, since showRandomMotto writes to both of
        // them.
        onClick(saysText);
        return view;
    }

    @Override
    public void punch() {
        background.findViewById(R.id.adapter_line).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every click, whichever text was tapped, replaces both the motto and its speaker.
        showRandomMotto(v.getContext());
    }

    @Override
    public int getId() {
        return 2;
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
        ImageLoader.getInstance().displayImage(member.avatar, imageView, options);
        // nickname text
        TextView nicknameText = (TextView) view.findViewById(R.id.adapter_title);
        nicknameText.setText(member.nickname);
    }

    /**
     * bind sign date and times info.
     */
    private void bindSignDate(View background) {

        String format = background.getResources().getString(R.string.punch_card_sign_keep);
        TextView signDays = (TextView) background.findViewById(R.id.adapter_tip);
        // String.format fills the resource pattern with signDays, so the pattern needs a
        // placeholder that accepts a string.
        signDays.setText(String.format(format, this.signDays));

        Resources resources = background.getResources();
        TextView dateText = (TextView) background.findViewById(R.id.adapter_date);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());
        // Formatting with colons and splitting on them gives three parts, year, month and day,
        // with month and day zero-padded.
        String[] dateParts = dateFormat.format(new Date(System.currentTimeMillis())).split(":");

        StringBuilder numberBuilder = new StringBuilder();
        String[] numbers = resources.getStringArray(R.array.punch_card_number);
        String[] timeInfo = resources.getStringArray(R.array.punch_card_year);


        // The year is spelled digit by digit, with one numbers lookup per digit, so a four-digit
        // year takes four lookups.
        for (int i = 0; i < dateParts[0].length(); i++) {
            numberBuilder.append(numbers[Integer.parseInt(dateParts[0].substring(i, i + 1))]);
        }
        // Month and day are parsed as whole numbers, so "07" becomes 7 and looks up numbers[7]. A
        // day of up to 31 needs numbers to hold at least 32 entries. The three timeInfo entries
        // are appended after the year, the month and the day.
        numberBuilder.append(timeInfo[0])
                .append(numbers[Integer.parseInt(dateParts[1])])
                .append(timeInfo[1])
                .append(numbers[Integer.parseInt(dateParts[2])])
                .append(timeInfo[2]);

        dateText.setText(numberBuilder.toString());
    }

    /**
     * show random motto and pick a celebrity person.
     */
    private void showRandomMotto(Context context) {
        // Null means the asset has not been read yet; after the first parse, the array is reused
        // for every later click.
        if (mottos == null) {
            String json = BitmapUtils.readAssetText(context, "punch_card_motto.json");
            mottos = JSONArray.parseArray(json);
        }
        // Gives a random index from 0 to size-1; with 20 mottos, 0.5 gives index 10.
        int index = (int) (Math.random() * mottos.size());
        JSONObject object = mottos.getJSONObject(index);

        // The speaker's name is prefixed with two dashes before display.
        String people = "——" + object.getString("people");
        String says = object.getString("says");

        saysText.setText(says);
        peopleText.setText(people);
    }


}
