/*
 * Tests the screen that recommends an outside article. The screen fills two spinners with
 * categories and subjects from the test server and loads a typed link into a web view. It then
 * pulls the page's HTML back through the "parser" JavaScript interface and posts the parsed title,
 * description and image, with the chosen category and subject, as a recommendation. The tests play
 * the web view's part by hand: they fire onProgressChanged and call ArticleParser.onParsingHtml
 * with prepared HTML. They then read the posted record from the server's "recommendations" data.
 * The last test drives ArticleParser alone through its fallback order and its no-title case.
 */
package com.nortator.academe.activity.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationActivityTest {
    /**
     * Kept so the tests can read the records the activity posts to the server.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn();
    }

    @Test
    public void theArticlePageLoadsNoPlainContentIntoASecurePage() {
        WebView webView = Robolectric.buildActivity(RecommendationActivity.class).setup().get().findViewById(R.id.base_display);
        // The web view must be set never to mix plain http content into a secure page. The setting
        // is checked right after setup, before any link is loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void recommendsTheArticleAtTheLinkAndAnswersOk() {
        RecommendationActivity activity = Robolectric.buildActivity(RecommendationActivity.class).setup().get();
        Spinner categories = activity.findViewById(R.id.base_left);
        Spinner subjects = activity.findViewById(R.id.base_right);
        // Both spinners fill from server answers, so the test polls until each holds its two
        // entries before selecting or submitting.
        TestServer.await(() -> categories.getCount() == 2 && subjects.getCount() == 2);
        // The tip text appears only after the lists have loaded, so it is awaited as well.
        TestServer.await(() -> "Papers, methods and findings".equals(text(activity, R.id.base_tip)));

        ((EditText) activity.findViewById(R.id.base_text)).setText(" http://articles.example/fast ");
        // The typed link had surrounding spaces; the URL loaded below is trimmed.
        activity.findViewById(R.id.base_ensure).performClick();
        WebView webView = activity.findViewById(R.id.base_display);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://articles.example/fast", web.getLastLoadedUrl());
        // Loaded: the page's HTML is asked for through the bridge, which under Robolectric is called directly.
        web.getWebChromeClient().onProgressChanged(webView, 100);
        // At 100% progress the activity loads this javascript: URL, which passes the whole
        // document's HTML to the "parser" bridge.
        assertEquals("javascript:parser.onParsingHtml(document.documentElement.outerHTML)", web.getLastLoadedUrl());
        ((ArticleParser) web.getJavascriptInterface("parser")).onParsingHtml("<html><head><title>Fast reading</title>"
                + "<meta property=\"og:title\" content=\"Reading fast\"><meta property=\"og:image\" content=\"http://img.example/f.png\">"
                + "<meta property=\"og:description\" content=\"Skim first\"></head><body>text</body></html>");
        // Parsing runs as an async task, so the title is awaited. It comes from og:title because
        // the page has no msg_ script variables.
        TestServer.await(() -> "Reading fast".equals(text(activity, R.id.app_title)));
        assertEquals("Skim first", text(activity, R.id.app_bottom));

        // The second subject is chosen. Its id, 12, is what the record must carry.
        subjects.setSelection(1);
        ((EditText) activity.findViewById(R.id.base_summary)).setText("Saves hours");
        activity.findViewById(R.id.base_modify).performClick();
        // Submitting finishes the screen once the server accepts, so the test waits for
        // isFinishing before reading the server's data.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first record is built from the parsed page plus the form. cate_id 1 is the first
        // category, left selected; member_id 1 is the member signed in by setUp; thumbnail_url
        // comes from og:image.
        JSONObject kept = server.data().getJSONArray("recommendations").getJSONObject(0);
        assertEquals("http://articles.example/fast", kept.getString("link"));
        assertEquals("Reading fast", kept.getString("title"));
        assertEquals("Skim first", kept.getString("desc"));
        assertEquals("http://img.example/f.png", kept.getString("thumbnail_url"));
        assertEquals("Saves hours", kept.getString("recommend_reason"));
        assertEquals(1, kept.getIntValue("cate_id"));
        assertEquals(12, kept.getIntValue("subject_id"));
        assertEquals(1, kept.getIntValue("member_id"));
    }

    @Test
    public void nothingIsSentBeforeAnArticleIsReadAndACategoryWithoutSubjectsSendsNone() {
        RecommendationActivity activity = Robolectric.buildActivity(RecommendationActivity.class).setup().get();
        Spinner categories = activity.findViewById(R.id.base_left);
        TestServer.await(() -> categories.getCount() == 2);
        // With no link typed, ensure only toasts link_empty. Submit before any page is parsed
        // toasts not_ready and posts nothing.
        activity.findViewById(R.id.base_ensure).performClick();
        assertEquals(activity.getString(R.string.recommendation_link_empty), TestServer.toast());
        activity.findViewById(R.id.base_modify).performClick();
        assertEquals(activity.getString(R.string.recommendation_not_ready), TestServer.toast());

        categories.setSelection(1);
        // The second category has no subjects, so the subject spinner goes GONE once its empty
        // list arrives.
        TestServer.await(() -> activity.findViewById(R.id.base_right).getVisibility() == View.GONE);
        ((EditText) activity.findViewById(R.id.base_text)).setText("http://articles.example/life");
        activity.findViewById(R.id.base_ensure).performClick();
        WebView webView = activity.findViewById(R.id.base_display);
        ((ArticleParser) shadowOf(webView).getJavascriptInterface("parser")).onParsingHtml(
                "<html><head><title>Dorm tips</title></head></html>");
        // A page with only a <title> still counts as parsed; no image or description is needed to
        // submit.
        TestServer.await(() -> "Dorm tips".equals(text(activity, R.id.app_title)));
        activity.findViewById(R.id.base_modify).performClick();
        TestServer.await(activity::isFinishing);
        JSONObject kept = server.data().getJSONArray("recommendations").getJSONObject(0);
        assertEquals(2, kept.getIntValue("cate_id"));
        // With no subject shown, the record has no subject_id key at all, not a zero.
        assertFalse(kept.containsKey("subject_id"));
    }

    /** The page's title, image and description: WeChat's variables first, then og: tags, then the title and meta tags. */
    @Test
    public void parserFallsBackFromWeChatVariablesToOpenGraphToMetaTags() {
        // The msg_ script variables win over the og:title "Other", and the &amp; in msg_title is
        // unescaped to &.
        String wechat = "<html><head><script type=\"text/javascript\">var msg_title = \"Cells &amp; genes\";\n"
                + "var msg_cdn_url = \"http://img.example/c.png\";\nvar msg_desc = \"A primer\";</script>"
                + "<meta property=\"og:title\" content=\"Other\"></head></html>";
        assertParsed(wechat, "Cells & genes", "http://img.example/c.png", "A primer");
        // With no msg_ variables, og:title beats <title>. No og:image and no image meta leave the
        // image null.
        assertParsed("<html><head><title>Plain</title><meta property=\"og:title\" content=\"Graph\">"
                + "<meta property=\"og:description\" content=\"Told\"></head></html>", "Graph", null, "Told");
        // With no og: tags, <title> and the meta name="description" and name="image" tags are
        // used. The noscript and body text do not become the description.
        assertParsed("<html><head><title>Plain title</title><noscript>Turn on scripts</noscript><meta name=\"description\" content=\"Meta said\">"
                + "<meta name=\"image\" content=\"http://img.example/m.png\"></head><body>Body text</body></html>",
                "Plain title", "http://img.example/m.png", "Meta said");

        ArticleParser parser = new ArticleParser();
        boolean[] finished = {false};
        parser.setListener(() -> finished[0] = true);
        // The task runs inline on this thread, and idling the main looper delivers any posted
        // result. A listener that stays false therefore means the parser never reported, not that
        // it was late.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        parser.onParsingHtml("<html><head></head><body>No title</body></html>");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finished[0]);
        assertNull(parser.getTitle());
    }

    /**
     * Runs a fresh parser over the HTML and waits for its listener, then compares all three
     * fields. A null expectation means the field stays unset.
     */
    private static void assertParsed(String html, String title, String image, String description) {
        ArticleParser parser = new ArticleParser();
        boolean[] finished = {false};
        parser.setListener(() -> finished[0] = true);
        parser.onParsingHtml(html);
        TestServer.await(() -> finished[0]);
        assertEquals(title, parser.getTitle());
        assertEquals(image, parser.getImageUrl());
        assertEquals(description, parser.getDescription());
        assertTrue(finished[0]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
