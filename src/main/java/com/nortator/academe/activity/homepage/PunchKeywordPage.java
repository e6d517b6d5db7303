/*
 * Builds the keyword punch card page and renders it to a bitmap. The page shows the avatar and
 * nickname, today's date and weekday, a keyword from an asset JSON file split across two text
 * views, one of that keyword's words, and a random background image from local storage. The
 * constructor gathers the image paths. createView binds the views and keeps contentImage, tipText
 * and words for onClick, so it must run before onClick, punch or getBitmap. Tapping the tip shows
 * another random word from the same keyword, and tapping adapter_text shows another random image.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.academe.R;
import com.nortator.academe.achievement.PunchCardDialog;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Punch card page that can be rendered to a bitmap.
 * Contains a daily keyword.
 */
public class PunchKeywordPage implements View.OnClickListener, PunchCardDialog.PunchCardItem {

    private View background;
    private ImageView contentImage;
    private TextView tipText;
    /**
     * Absolute paths of every file in the background directory; the list stays empty when the
     * directory is missing or cannot be listed.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Words of the keyword chosen in bindKeyword, reused by onClick so new picks stay within that
     * keyword.
     */
    private JSONArray words;

    public PunchKeywordPage() {
        String path = StoragePaths.getDirectory("punch_background_v2");
        // An empty path skips listing. listFiles returns null when the path is not a directory or
        // cannot be read, and that case is skipped too.
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public Bitmap getBitmap() {
        // The capture is the same as on the other pages: a white cache background, and a mutable
        // copy taken before the cache is destroyed.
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
        View view = inflater.inflate(R.layout.dialog_punch_card3, parent, false);
        background = view.findViewById(R.id.adapter_background);

        bindUser(view);
        bindKeyword(view);
        return view;
    }

    @Override
    public void punch() {
        // Punching shows adapter_line and hides adapter_text, which also removes the tap target
        // for changing the image.
        background.findViewById(R.id.adapter_line).setVisibility(View.VISIBLE);
        background.findViewById(R.id.adapter_text).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only adapter_tip and adapter_text register this listener, so the else branch handles
        // taps on adapter_text.
        if (v.getId() == R.id.adapter_tip) {
            // Math.random() scaled by the size gives an index from 0 to size-1; with five words,
            // 0.9 gives index 4.
            int index = (int) (Math.random() * words.size());
            tipText.setText(words.getString(index));
        }
        else {
            if (!imagePaths.isEmpty()) {
                int index = (int) (Math.random() * imagePaths.size());
                // Wrapping the absolute path with the file scheme lets ImageLoader read a local
                // file.
                String path = ImageDownloader.Scheme.FILE.wrap(imagePaths.get(index));
                ImageLoader.getInstance().displayImage(path, contentImage);
            }
        }
    }

    @Override
    public int getId() {
        return 3;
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
     * bind date, keyword, words and background image.
     */
    private void bindKeyword(View background) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // date text
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        // The date and weekday are joined with a space into one line. The weekday index is
        // DAY_OF_WEEK - 1, so Sunday gives 0.
        StringBuilder builder = new StringBuilder(format.format(new Date(calendar.getTimeInMillis())));
        // week day text
        builder.append(" ");
        String[] weekdays = background.getResources().getStringArray(R.array.punch_card_week);
        int idx = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        TextView dateText = (TextView) background.findViewById(R.id.adapter_date);
        dateText.setText(builder.append(weekdays[idx]).toString());

        // prepare image
        contentImage = (ImageView) background.findViewById(R.id.adapter_content);

        // unique tips
        tipText = (TextView) background.findViewById(R.id.adapter_tip);
        tipText.setOnClickListener(this);
        background.findViewById(R.id.adapter_text).setOnClickListener(this);

        String json = BitmapUtils.readAssetText(background.getContext(), "punch_card_keyword.json");
        JSONArray array = JSONArray.parseArray(json);

        PreferenceHelper helper = PreferenceHelper.getInstance();
        // The keyword index comes from PreferenceHelper, given the array size, rather than from
        // Math.random() like the word and image picks.
        int random = helper.randomPunchIndex(array.size());
        JSONObject object = array.getJSONObject(random);

        // explain text
        TextView right = (TextView) background.findViewById(R.id.adapter_right);
        TextView left = (TextView) background.findViewById(R.id.adapter_left);
        String text = object.getString("key");

        // The key's first character goes to the left view and the rest to the right, so a key
        // "ABC" shows "A" and "BC". The key must not be empty, or substring throws.
        left.setText(text.substring(0, 1));
        right.setText(text.substring(1));

        // Kept in the field so onClick can pick again from the same keyword's words.
        words = object.getJSONArray("words");
        // wordIndex is a random index in 0..size-1.
        int wordIndex = (int) (Math.random() * words.size());
        String word = words.getString(wordIndex);
        tipText.setText(word);

        // With no image files, contentImage is left untouched.
        if (!imagePaths.isEmpty()) {
            int index = (int) (Math.random() * imagePaths.size());
            String path = ImageDownloader.Scheme.FILE.wrap(imagePaths.get(index));
            ImageLoader.getInstance().displayImage(path, contentImage);
        }
    }
}
