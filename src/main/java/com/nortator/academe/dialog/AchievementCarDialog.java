/*
 * Shows an achievement as a shareable card and hands back a picture of it. parseAchievement fills
 * achievementData from a JSON object and must run before the view is created, since onCreateView
 * reads it to build the header, the member block and two lists of label/value rows. A random index
 * picks a matching background and button colour. Tapping submit hides both buttons, waits 1200 ms,
 * renders the root view into a bitmap for the callback from setBitmapCallback and dismisses;
 * cancel just dismisses, and onDestroyView drops a capture still pending.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.fragment.BaseDialogLarge;
import com.nortator.base.fragment.ResultHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AchievementCarDialog extends BaseDialogLarge
        implements View.OnClickListener, Runnable {

    /**
     * One row shown on the card: label goes in the row's first text view and value in the second.
     */
    private static class AchievementParam {
        String label;
        String fieldName;
        String value;
    }

    /**
     * Parsed card contents; both lists start empty, so with no info array the card shows no rows.
     */
    private static class AchievementData {

        private String title;
        private String modTitle;
        private String modDbTable;

        private List<AchievementParam> dateParams;
        private List<AchievementParam> shadowParams;

        AchievementData() {
            dateParams = new ArrayList<>();
            shadowParams = new ArrayList<>();
        }

        void setTitle(String title) {
            this.title = title;
        }

        String getTitle() {
            return title;
        }

        void setModTitle(String modTitle) {
            this.modTitle = modTitle;
        }

        String getModTitle() {
            return modTitle;
        }

        void setModDbTable(String modDbTable) {
            this.modDbTable = modDbTable;
        }

        String getModDbTable() {
            return modDbTable;
        }

        void addDateParam(AchievementParam param) {
            dateParams.add(param);
        }

        void addShadowParam(AchievementParam param) {
            shadowParams.add(param);
        }

        List<AchievementParam> getDateParams() {
            return dateParams;
        }

        List<AchievementParam> getShadowParams() {
            return shadowParams;
        }

    }

    /**
     * Created with the dialog and only ever appended to by parseAchievement, so parsing twice
     * doubles every row.
     */
    private AchievementData achievementData = new AchievementData();

    /**
     * Set by setBitmapCallback; run uses it without a check, so it has to be set before submit is
     * tapped.
     */
    private ResultHandler<Bitmap> callback;

    private View rootView;
    private View cancelButton;
    private View submitButton;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Custom style with no title bar; a tap outside the card closes it.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogAchievement);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //内容填充
        rootView = inflater.inflate(R.layout.dialog_achievement_card, container, false);

        //用户信息填充
        bindMemberInfo(rootView, MemberManager.getInstance().getMember());

        bindAchievementParams(rootView, inflater);

        //图片和按钮
        int colorIndex = (int) (Math.random() * 5);
        // colorIndex is Math.random()*5 cut to an int, so 0 to 4; for example 0.73 gives 3.65 and
        // then 3. The same index picks the background here and the button below, so the two
        // colours always come as a pair.
        ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.dialog_background);
        backgroundImage.setImageResource(getCornerDrawable(colorIndex));
        //按钮
        submitButton = rootView.findViewById(R.id.dialog_submit);
        submitButton.setBackgroundResource(getCircleDrawable(colorIndex));
        submitButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(this);

        return rootView;
    }

    private void bindAchievementParams(View rootView, LayoutInflater inflater) {
        TextView headerTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        String modTypeTitle = wrapTypeTitle(achievementData.getModTitle());
        // The wrapped title replaces the literal 「」 in the string resource: 论文 becomes 「论文」, while
        // a title outside the list yields an empty string, so the brackets just vanish from the
        // header.
        headerTitle.setText(getString(R.string.achievement_card_upload_type).replace("「」", modTypeTitle));

        TextView title = (TextView) rootView.findViewById(R.id.dialog_content);
        title.setText(achievementData.getTitle());

        TextView dbTable = (TextView) rootView.findViewById(R.id.dialog_text);
        // Shows mod_db_table for the ten known types and the word Achievement for any other or
        // missing title.
        dbTable.setText(resolveTypeName(achievementData.getModDbTable(), achievementData.getModTitle()));

        ViewGroup parentView = (LinearLayout) rootView.findViewById(R.id.dialog_shadow);

        LinearLayout layout = null;
        TextView labelView = null;
        TextView valueView = null;
        AchievementParam param = null;
        // Rows from info[0]; each is one inflated params layout with the label as child 0 and the
        // value as child 1, in white text.
        for (int i = 0; i < achievementData.getShadowParams().size(); i++){
            layout = (LinearLayout) inflater.inflate(R.layout.dialog_achievement_params, parentView, false);
            param = achievementData.getShadowParams().get(i);
            labelView = (TextView) layout.getChildAt(0);
            labelView.setTextColor(Color.parseColor("#FFFFFFFF"));
            labelView.setText(param.label);
            valueView = (TextView) layout.getChildAt(1);
            valueView.setTextColor(Color.parseColor("#FFFFFFFF"));
            valueView.setText(param.value);
            parentView.addView(layout);
        }
        //时间参数
        parentView = (LinearLayout) rootView.findViewById(R.id.dialog_date);
        // Rows from info[1], built the same way but in dark grey.
        for (int i = 0; i < achievementData.getDateParams().size(); i++){
            layout = (LinearLayout) inflater.inflate(R.layout.dialog_achievement_params, parentView, false);
            param = achievementData.getDateParams().get(i);
            labelView = (TextView) layout.getChildAt(0);
            labelView.setTextColor(Color.parseColor("#FF333333"));
            labelView.setText(param.label);
            valueView = (TextView) layout.getChildAt(1);
            valueView.setTextColor(Color.parseColor("#FF333333"));
            valueView.setText(param.value);
            parentView.addView(layout);
        }
    }

    private void bindMemberInfo(View rootView, Member member) {
        //头像
        ImageView avatar = (ImageView) rootView.findViewById(R.id.dialog_image);
        // The default large image stands in for an empty avatar URL or a failed load, and the
        // result is cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_image_default_large)
                .showImageOnFail(R.drawable.icon_image_default_large)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(member.avatar, avatar, options);
        TextView subTitle = (TextView) rootView.findViewById(R.id.dialog_bottom);
        subTitle.setText(buildSubtitle(member));
        TextView title = (TextView) rootView.findViewById(R.id.dialog_top);
        title.setText(member.nickname);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();

        if (id == R.id.dialog_cancel) {
            // Allowing state loss lets cancel close the dialog even after the activity has saved
            // its state.
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_submit) {
            //隐藏2个按钮，然后绘制图片
            cancelButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            // The buttons are hidden first so they are left out of the picture; run is posted on
            // the root view after 1200 ms, and onDestroyView removes it if the card closes before
            // then.
            rootView.postDelayed(this, 1200);
        }
    }

    @Override
    public void run() {
        // The drawing cache is turned on with a white background, so transparent parts of the card
        // come out white in the bitmap.
        rootView.setDrawingCacheEnabled(true);
        rootView.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = rootView.getDrawingCache(false);
        // A mutable copy is handed over because the cached bitmap is released by
        // destroyDrawingCache on the next line.
        callback.setValue(bitmap.copy(bitmap.getConfig(), true));
        rootView.destroyDrawingCache();
        // Dismisses only after setValue, so the callback gets the bitmap before it gets the -8
        // dismissal code.
        dismissWithCode(-8);
    }

    /**
     * Expects title, a typeinfo object with mod_title and mod_db_table, and info as an array of
     * arrays whose items carry label, field and value; typeinfo is read without a null check, so
     * it must be present.
     */
    public void parseAchievement(JSONObject jsonObject) {
        JSONObject mod = jsonObject.getJSONObject("typeinfo");
        JSONArray info = jsonObject.getJSONArray("info");

        //标题
        achievementData.setTitle(jsonObject.getString("title"));
        achievementData.setModTitle(mod.getString("mod_title"));
        //数据库名字
        achievementData.setModDbTable(mod.getString("mod_db_table"));

        //阴影参数
        if (info != null && info.size() > 0) {
            // info[0] holds the shadow rows; an empty info adds none.
            JSONArray dbInfo = info.getJSONArray(0);
            for (int i = 0; i < dbInfo.size(); i++){
                JSONObject item = dbInfo.getJSONObject(i);
                AchievementParam param = new AchievementParam();
                param.label = item.getString("label");
                param.fieldName = item.getString("field");
                param.value = item.getString("value");

                achievementData.addShadowParam(param);
            }
        }
        //日期参数
        if (info != null && info.size() > 1) {
            // info[1] holds the date rows; with a one-element info only shadow rows appear.
            JSONArray dbInfo = info.getJSONArray(1);
            for (int i = 0; i < dbInfo.size(); i++){
                JSONObject item = dbInfo.getJSONObject(i);
                AchievementParam param = new AchievementParam();
                param.label = item.getString("label");
                param.fieldName = item.getString("field");
                param.value = item.getString("value");

                achievementData.addDateParam(param);
            }
        }
    }

    /**
     * The callback also receives the dismissal codes.
     */
    public void setBitmapCallback(ResultHandler<Bitmap> callback) {
        this.callback = callback;
        setDismissListener(callback);
    }

    /**
     * Checks the same ten titles as wrapTypeTitle, so a type gets both its table name and its
     * bracketed header or neither; a null title matches none of them.
     */
    private String resolveTypeName(String dbTable, String modTitle) {
        if ("论文".equals(modTitle)
                || "纵向课题".equals(modTitle)
                || "软件著作权".equals(modTitle)
                || "专利".equals(modTitle)
                || "个人获奖".equals(modTitle)
                || "学生获奖".equals(modTitle)
                || "继续教育材料".equals(modTitle)
                || "著作".equals(modTitle)
                || "横向课题".equals(modTitle)
                || "新闻报道".equals(modTitle)) {
            return dbTable;
        }
        return "Achievement";
    }

    private String wrapTypeTitle(String typeTitle) {
        String responseTypeTitle;
        if ("论文".equals(typeTitle)
                || "纵向课题".equals(typeTitle)
                || "软件著作权".equals(typeTitle)
                || "专利".equals(typeTitle)
                || "个人获奖".equals(typeTitle)
                || "学生获奖".equals(typeTitle)
                || "继续教育材料".equals(typeTitle)
                || "著作".equals(typeTitle)
                || "横向课题".equals(typeTitle)
                || "新闻报道".equals(typeTitle)) {
            responseTypeTitle = String.format("「%s」", typeTitle);
        } else {
            responseTypeTitle = "";
        }
        return responseTypeTitle;
    }

    /**
     * Empty titles, or titles listed in the achievement_hiding array, leave only the school name;
     * otherwise titles "Professor" and school "X University" give "Professor X University".
     */
    private String buildSubtitle(Member member) {
        if (TextUtils.isEmpty(member.titles)) {
            return member.first_school_name;
        }
        List<String> hidingTitleLists = Arrays.asList(getResources().getStringArray(R.array.achievement_hiding));
        if (hidingTitleLists.contains(member.titles)) {
            return member.first_school_name;
        }
        return member.titles + " " + member.first_school_name;
    }

    /**
     * Any value other than 0 to 3 gets the last colour, which is what colorIndex 4 uses.
     * getCornerDrawable follows the same order.
     */
    private int getCircleDrawable(int value) {
        if (value == 0) {
            return R.drawable.shape_circle_27a2fa;
        } else if (value == 1) {
            return R.drawable.shape_circle_79949e;
        } else if (value == 2) {
            return R.drawable.shape_circle_946cdb;
        } else if (value == 3) {
            return R.drawable.shape_circle_3bcfbc;
        }
        return R.drawable.shape_circle_ff8a96;
    }

    private int getCornerDrawable(int value) {
        if (value == 0) {
            return R.drawable.shape_corners_8dp_gradient_209cff_68e0cf;
        } else if (value == 1) {
            return R.drawable.shape_corners_8dp_gradient_607d8b_acc3c5;
        } else if (value == 2) {
            return R.drawable.shape_corners_8dp_gradient_673ab7_a98adf;
        } else if (value == 3) {
            return R.drawable.shape_corners_8dp_gradient_04b99c_5dd4cd;
        } else {
            return R.drawable.shape_corners_8dp_gradient_ff6b95_ffc796;
        }
    }

    @Override
    public int getDialogHeight() {
        // The dialog asks for match-parent height rather than wrapping its content.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onDestroyView() {
        // A capture still waiting after submit must not run on the dismissed card.
        rootView.removeCallbacks(this);
        super.onDestroyView();
    }

}
