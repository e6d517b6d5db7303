/*
 * Builds an article recommendation from a link and posts it. openLink loads the typed link into
 * the web view, and each progress report goes to ArticleParser. When the parser signals the page
 * is ready, the page's outer HTML is sent back to parser.onParsingHtml through the bridge named
 * parser, and its onFinish fills title, description and image. Categories come from the server
 * once at start and fill both spinners; submit then posts the link, the parsed fields, the reason
 * and the selected ids, and finishes on success.
 */
package com.nortator.academe.activity.information;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.website.WebSiteActivity;
import com.nortator.base.website.WebSiteView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommends an article: the page at the link loads in the web view and, once loaded, hands its
 * HTML to ArticleParser through the bridge, which reads the title, image and description. The
 * reader picks a category (and a subject where the category has them) and gives a reason.
 * RESULT_OK tells the caller that a recommendation was made.
 */
public class RecommendationActivity extends WebSiteActivity implements View.OnClickListener,
        ArticleParser.OnFinishListener, AdapterView.OnItemSelectedListener {

    /**
     * Registered with the web view as the JavaScript object parser and set as its own finish
     * listener, so it both receives the page's HTML and reports back here.
     */
    private ArticleParser parser = new ArticleParser();
    /**
     * Stays null until the categories request succeeds, and submit refuses to post while it is
     * null or empty.
     */
    private RecommendationCategory category;
    /**
     * The trimmed link last opened, which is what submit sends, not the current text of the link
     * field.
     */
    private String link;
    private EditText linkEdit;
    private EditText reasonEdit;
    private TextView titleText;
    private TextView descriptionText;
    private TextView categoryText;
    private ImageView image;
    private Spinner categorySpinner;
    private Spinner subjectSpinner;

    @Override
    public void initViews() {
        this.setContentView(R.layout.activity_recommendation);
        WebSiteView webView = (WebSiteView) this.findViewById(R.id.base_display);
        this.bindWebView(webView);
        webView.addJsBridge(this.parser, "parser");
        this.parser.setListener(this);

        this.linkEdit = (EditText) this.findViewById(R.id.base_text);
        this.reasonEdit = (EditText) this.findViewById(R.id.base_summary);
        this.titleText = (TextView) this.findViewById(R.id.app_title);
        this.descriptionText = (TextView) this.findViewById(R.id.app_bottom);
        this.categoryText = (TextView) this.findViewById(R.id.base_tip);
        this.image = (ImageView) this.findViewById(R.id.app_image);
        this.categorySpinner = (Spinner) this.findViewById(R.id.base_left);
        this.subjectSpinner = (Spinner) this.findViewById(R.id.base_right);
        this.categorySpinner.setOnItemSelectedListener(this);
        this.findViewById(R.id.base_cancel).setOnClickListener(this);
        this.findViewById(R.id.base_ensure).setOnClickListener(this);
        this.findViewById(R.id.base_modify).setOnClickListener(this);
        // The categories request starts only after the spinners and their listener are set up,
        // since its answer fills them.
        this.loadCategories();
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            this.finish();
        } else if (R.id.base_ensure == v.getId()) {
            this.openLink();
        } else if (R.id.base_modify == v.getId()) {
            this.submit();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Once the page has loaded, its HTML goes to the parser through the bridge.
        if (this.parser.updateProgress(progress)) {
            // The argument is a JavaScript expression, so the page evaluates
            // document.documentElement.outerHTML itself and passes the result to
            // parser.onParsingHtml.
            this.runJavascript(this.buildJsCall("parser.onParsingHtml", "document.documentElement.outerHTML"));
        }
    }

    @Override
    public void onFinish() {
        this.titleText.setText(this.parser.getTitle());
        this.descriptionText.setText(this.parser.getDescription());
        // The image loader fetches the thumbnail asynchronously into the image view.
        ImageLoader.getInstance().displayImage(this.parser.getImageUrl(), this.image);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a category that has subjects offers the subject choice.
        RecommendationCategoryItem item = this.category.categories.get(position);
        // The position indexes category.categories in the same order as the names given to the
        // spinner's adapter in onCategoriesLoaded.
        this.categoryText.setText(item.cate_desc);
        // A has_subject of 1 shows the subject spinner; any other value hides it without keeping
        // its space.
        this.subjectSpinner.setVisibility(item.has_subject == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void openLink() {
        String text = this.linkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            this.showToast(R.string.recommendation_link_empty);
            return;
        }
        // The last page's title, image and description are cleared until the new page is read.
        this.link = text;
        this.parser.reset();
        this.loadUrl(text);
    }

    private void loadCategories() {
        // Only a success answer is used, so a refused or failed request leaves category null and
        // submit keeps refusing.
        HttpRequest.get(ApiConfig.recommendCategoriesUrl, ApiConfig.createParams(this), new JsonResponseCallback("推荐分类(RecommendationActivity)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (ApiConfig.isSuccess(json)) {
                    RecommendationActivity.this.onCategoriesLoaded(json.getObject("data", RecommendationCategory.class));
                }
            }
        });
    }

    private void onCategoriesLoaded(RecommendationCategory category) {
        this.category = category;
        List<String> names = new ArrayList<>();
        for (RecommendationCategoryItem item : category.categories) {
            names.add(item.cate_name);
        }
        this.categorySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // Subjects are listed in the order of category.subjects, which submit indexes with the
        // subject spinner's position.
        names = new ArrayList<>();
        for (RecommendationCategoryItem item : category.subjects) {
            names.add(item.getName());
        }
        this.subjectSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    }

    private void submit() {
        // A recommendation needs the article's title and a category.
        if (TextUtils.isEmpty(this.parser.getTitle()) || this.category == null || this.category.categories.isEmpty()) {
            this.showToast(R.string.recommendation_not_ready);
            return;
        }
        // The selected position maps straight back to category.categories.
        RecommendationCategoryItem item = this.category.categories.get(this.categorySpinner.getSelectedItemPosition());
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("link", this.link);
        params.addFormDataPart("title", this.parser.getTitle());
        params.addFormDataPart("desc", this.parser.getDescription());
        params.addFormDataPart("thumbnail_url", this.parser.getImageUrl());
        params.addFormDataPart("recommend_reason", this.reasonEdit.getText().toString().trim());
        params.addFormDataPart("cate_id", item.getId());
        // Example: a category with has_subject 1 and subject position 2 selected sends cate_id
        // plus the id of subjects[2]. With has_subject 0, only cate_id is sent, even if a subject
        // was picked earlier.
        if (item.has_subject == 1 && !this.category.subjects.isEmpty()) {
            params.addFormDataPart("subject_id", this.category.subjects.get(this.subjectSpinner.getSelectedItemPosition()).getId());
        }

        HttpRequest.post(ApiConfig.recommendUrl, params, new JsonResponseCallback("推荐文章(RecommendationActivity)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (ApiConfig.isSuccess(json)) {
                    RecommendationActivity.this.showToast(R.string.recommendation_done);
                    // RESULT_OK is set only after a success answer; a refusal shows the server's
                    // message and keeps the screen open for another try.
                    RecommendationActivity.this.setResult(RESULT_OK);
                    RecommendationActivity.this.finish();
                } else {
                    RecommendationActivity.this.showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The base callback runs before the generic failure toast.
                super.onFailure(errorCode, msg);
                RecommendationActivity.this.showToast(R.string.network_server_failure);
            }
        });
    }
}
