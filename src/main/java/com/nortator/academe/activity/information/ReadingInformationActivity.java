/*
 * Shows one recommended article, parsed from a JSON `HomePageInformation` passed in the intent,
 * with an author header, the recommendation reason, the article page in a web view, a share button
 * and an upvote toggle. `inflateContent` parses `info` and builds the views, and `loadFromIntent`
 * and the other handlers then read that shared `info`. A vote click is throttled, sent to the vote
 * or cancel endpoint according to the button's selected state, and a successful reply updates both
 * the view and `info`. The updated `info` is then re-serialized as the activity's result.
 */
package com.nortator.academe.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.achievement.ShareDialog;
import com.nortator.academe.activity.TitleBarActivity;
import com.nortator.academe.activity.home.MenuItem;
import com.nortator.academe.member.homepage.HomePageInformation;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.SpanUtils;
import com.nortator.base.website.WebSiteView;
import com.nortator.share.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ReadingInformationActivity extends TitleBarActivity {

    private HomePageInformation info;
    private RelativeLayout rightPanel;
    private TextView voteText;

    @Override
    public void inflateContent(LayoutInflater inflater, LinearLayout layout) {

        String json = this.getIntent().getStringExtra("extra.nortator.Academe.PATH");
        // Every later method reads `info`, so this parse has to happen before the header, vote
        // button or page load touch it.
        this.info = JSON.parseObject(json, HomePageInformation.class);

        View contentView = inflater.inflate(R.layout.activity_read_information, layout, false);
        WebSiteView webView = (WebSiteView) contentView.findViewById(R.id.base_display);
        this.rightPanel = (RelativeLayout) contentView.findViewById(R.id.base_right);
        ReadingInformationScrollView scrollView = (ReadingInformationScrollView) contentView.findViewById(R.id.base_refresh);

        // The scroll view dereferences its web view on every touch, so it is linked here, before
        // the content is added to the layout.
        scrollView.setReadingInformationWebView(webView);
        this.bindWebView(webView);
        this.bindHeader(contentView);
        this.setTitle(getString(R.string.reading_information_title));
        this.addShareButton(R.drawable.sidebar_share, "share");
        this.initVoteButton(contentView);
        layout.addView(contentView);
    }

    @Override
    public void onItemBound(View view, MenuItem item) {
        // The share item is recognised by the title string "share", the same tag that
        // `addShareButton` stores as the title.
        if ("share".equals(item.getTitle())) {
            ShareDialog dialog = new ShareDialog();
            dialog.setShareCallback(new ResultHandler<ShareDialog.ShareContent>() {
                @Override
                public void handleResult(int resultCode, ShareDialog.ShareContent result) {
                    // Only result code -8 with non-null content leads to sharing; any other
                    // callback result is ignored.
                    if (-8 == resultCode && result != null) {
                        ReadingInformationActivity.this.shareToPlatform(result.getPlatform());
                    }
                }
            });
            dialog.setTip(getString(R.string.reading_information_share_link));
            this.showDialog(dialog);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Nothing changes below a progress of 100. At 100, a page with back history hides the
        // panel and clears the menu items. Returning to the first page shows the panel and re-adds
        // the share item. The visibility check stops repeated 100 callbacks from adding duplicate
        // share items.
        Integer tag = (Integer) this.rightPanel.getTag();
        if (tag == null || tag != progress) { // 避免频繁切换
            if (progress >= 100) {
                if (super.getWebView().canGoBack()) { // 有返回，则隐藏右边
                    this.rightPanel.setVisibility(View.INVISIBLE);
                    this.clearItems();
                } else if (this.rightPanel.getVisibility() != View.VISIBLE) {
                    this.rightPanel.setVisibility(View.VISIBLE);
                    this.addShareButton(R.drawable.sidebar_share, "share");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_summary == v.getId()) {
            this.startActivity(new Intent(this, RecommendationActivity.class));
        } else if (R.id.base_text == v.getId()) {

            // The tag holds the time of the last accepted click in milliseconds. The first click
            // always sends, and later clicks send only after more than 500 ms. For example, clicks
            // at 1000 and 1400 send once, and a click at 1600 sends again. Rejected clicks leave
            // the tag unchanged.
            Long tag = (Long) this.voteText.getTag();
            long currentTimeMillis = System.currentTimeMillis();
            if (tag == null) {
                this.voteText.setTag(currentTimeMillis);

                this.sendVote();
            } else if (currentTimeMillis - tag > 500) {
                this.voteText.setTag(currentTimeMillis);

                this.sendVote();
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void loadFromIntent() {
        // Relies on `info` having been parsed in `inflateContent`.
        this.loadUrl(info.post.link);
    }

    private void bindHeader(View contentView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.icon_image_default_large)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageView image = (ImageView) contentView.findViewById(R.id.app_image);
        ImageLoader.getInstance().displayImage(info.author.avatar, image, options);

        TextView nameTxt = (TextView) contentView.findViewById(R.id.app_top);
        nameTxt.setText(info.author.nickname);

        TextView textTxt = (TextView) contentView.findViewById(R.id.app_bottom);

        // Joins title and institution with a full-width comma only when both are present:
        // "Professor" plus "Some University" gives "Professor， Some University". If one is empty,
        // the other appears alone; if both are empty, the text is empty.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(info.author.title)) {
            sb.append(info.author.title);
        }
        if (!TextUtils.isEmpty(info.author.title) && !TextUtils.isEmpty(info.author.institution)) {
            sb.append("， ");
        }
        if (!TextUtils.isEmpty(info.author.institution)) {
            sb.append(info.author.institution);
        }

        textTxt.setText(sb.toString());

        TextView titleTxt = (TextView) contentView.findViewById(R.id.app_title);
        SpanUtils.SpanBuilder spanBuilder = new SpanUtils.StyleBuilder();
        // The localized prefix gets style 1 and the reason is appended plainly. The span is built
        // even for an empty reason and then hidden below.
        spanBuilder.appendSpan(this.getString(R.string.reading_information_description), 1)
                .append(info.post.recommend_reason);
        titleTxt.setText(spanBuilder.build());

        // 推荐理由为空时隐藏
        if (TextUtils.isEmpty(info.post.recommend_reason)) {
            // INVISIBLE keeps the view's space in the layout, so the header does not shift.
            titleTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The tag doubles as the item's title, which `onItemBound` matches, and the icon resource is
     * passed through `setType`.
     */
    private void addShareButton(int iconRes, String tag) {
        MenuItem menuItem = new MenuItem();
        menuItem.setLayoutId(R.layout.adapter_option_image_view);
        menuItem.setTitle(tag);
        menuItem.setType(iconRes);
        this.addItem(menuItem);
    }

    private void initVoteButton(View contentView) {
        View summary = contentView.findViewById(R.id.base_summary);
        summary.setOnClickListener(this);

        this.rightPanel = (RelativeLayout) contentView.findViewById(R.id.base_right);
        this.voteText = (TextView) contentView.findViewById(R.id.base_text);
        this.voteText.setOnClickListener(this);

        this.voteText.setText(String.valueOf(this.info.upvote_count));
        // `vote_type` is a nullable Integer, so null is checked before comparing. Selected means
        // upvoted, and `sendVote` reads this to choose the cancel URL.
        if (this.info.vote_type != null && this.info.vote_type == 1) {
            this.voteText.setSelected(true);
        }
    }

    private void shareToPlatform(SHARE_MEDIA platform) {
        // MORE uses the system chooser with the title as subject and the redirect link as text.
        // Every other platform goes through `ShareHelper` with the title, redirect link,
        // description and thumbnail.
        if (SHARE_MEDIA.MORE == platform) {
            // 采用原生分享
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.info.post.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.info.post.redirect_link);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(Intent.createChooser(shareIntent, this.getString(R.string.umeng_socialize_send_to)));
        } else {
            ShareHelper.ShareContent shareContent = new ShareHelper.ShareContent();
            shareContent.setTitle(this.info.post.title);
            shareContent.setText(this.info.post.redirect_link);
            shareContent.setTargetUrl(this.info.post.desc);
            shareContent.setImagePath(this.info.post.thumbnail_url);

            ShareHelper.share(this, platform, shareContent, null);
        }
    }

    private void sendVote() {

        // The selected state decides between cancelling and voting. The form always sends vote=1
        // plus the post id.
        String url = this.voteText.isSelected() ? ApiConfig.cancelVoteUrl : ApiConfig.voteUrl;
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("vote", 1);
        params.addFormDataPart("id", this.info.post.id);

        HttpRequest.post(url, params, new JsonResponseCallback("资讯点赞(ReadingInformationActivity)") {
            @Override
            protected void onJsonSuccess(JSONObject responseContent) {
                // Only code 1 applies the response; any other code leaves the button and `info`
                // unchanged.
                int code = responseContent.getIntValue("code");
                if (code == 1) {
                    ReadingInformationActivity.this.onVoteResponse(responseContent);
                }
            }
        });
    }

    private void onVoteResponse(JSONObject responseContent) {
        // The server's counts and vote type replace local state instead of being toggled locally,
        // so the button matches the server after each reply.
        JSONObject data = responseContent.getJSONObject("data");

        int count = data.getIntValue("upvote_count");
        int voteType = data.getIntValue("vote_type");

        this.voteText.setSelected(voteType == 1);
        this.voteText.setText(String.valueOf(count));

        this.info.downvote_count = data.getIntValue("downvote_count");
        // fastjson's `getIntValue` yields 0 for an absent key, while `getInteger` for `voted`
        // yields null instead.
        this.info.read_count = data.getIntValue("read_count");
        this.info.voted = data.getInteger("voted");
        this.info.upvote_count = count;
        this.info.vote_type = voteType;

        // 回传更新后的数据
        Intent intent = new Intent();
        // The whole updated `info` is returned under the same key it arrived with, so the caller
        // can replace its copy. A result is set only after at least one successful vote.
        intent.putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(this.info));
        this.setResult(Activity.RESULT_OK, intent);
    }
}
