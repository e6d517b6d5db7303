/*
 * Extracts a title, cover image URL and description from page HTML passed in through a WebView's
 * JavaScript bridge. onParsingHtml cancels any running parse and starts a ParseTask. The task
 * tries three sources in order: inline script variables, then Open Graph meta tags, then the title
 * element with plain meta tags. It publishes the first set that has a non-empty title. Progress
 * updates store the three values in this object's fields on the UI thread, and a successful finish
 * notifies the OnFinishListener, which then reads them through the getters.
 */
package com.nortator.academe.activity.information;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.nortator.base.util.LogUtils;
import com.nortator.base.website.FragmentHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ArticleParser extends FragmentHandler {

    private String title;
    private String description;
    /**
     * Starts as an empty string, but reset() sets it to null, and so does a parse that finds a
     * title but no image.
     */
    private String imageUrl = "";

    /**
     * Only one parse runs at a time. A still-running task is cancelled first, and a cancelled
     * AsyncTask never reaches onPostExecute. So the old task neither fires the listener nor clears
     * the reference to the new task.
     */
    @JavascriptInterface
    public void onParsingHtml(final String html) {
        if (LogUtils.isEnabled()) {
            LogUtils.logInfo(html);
        }
        if (null != task && !task.isCancelled()) {
            task.cancel(true);
        }
        // The anonymous subclass is created inside an instance method, so it can reach this
        // parser's listener, task field and setters even though ParseTask itself is static.
        task = new ParseTask() {

            @Override
            protected void onPostExecute(Object o) {
                handleParseResult((Boolean) o);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                handleParseProgress((String[]) values);
            }

            // The listener fires only on a true result; false or null finish silently. In both
            // cases the reference is cleared, so the next call does not try to cancel a finished
            // task.
            protected void handleParseResult(Boolean result) {
                if (listener != null && null != result && result) {
                    listener.onFinish();
                }
                task = null;
            }

            // values is the array published by parse: index 0 is the title, 1 the image URL and 2
            // the description. The last two may be null.
            protected void handleParseProgress(String... values) {
                if (LogUtils.isEnabled()) {
                    LogUtils.logInfo(JSON.toJSONString(values));
                }
                setTitle(values[0]);
                setImageUrl(values[1]);
                setDescription(values[2]);
            }
        };
        task.execute(new String[]{html});
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private int progress = 0;

    /**
     * Returns true only on the change to 100, not on repeated reports of the same value. Example:
     * 40 gives false, then 100 gives true, and a second 100 gives false because it equals the
     * stored progress.
     */
    boolean updateProgress(int newValue) {
        boolean isFinished = false;
        if (newValue != progress) {
            progress = newValue;
            if (progress == 100) {
                isFinished = true;
            }
        }

        return isFinished;
    }


    private OnFinishListener listener;

    void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the fields before notifying the listener, so a listener reading the getters sees
     * nulls.
     */
    void reset() {
        setDescription(null);
        setTitle(null);
        setImageUrl(null);
        if (null != listener) {
            listener.onFinish();
        }
    }

    String getDescription() {
        return description;
    }

    String getTitle() {
        return title;
    }

    String getImageUrl() {
        return imageUrl;
    }

    interface OnFinishListener {
        void onFinish();
    }

    private ParseTask task;

    private static class ParseTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return parse((String[]) params);
        }

        // Tries inline script variables first, then Open Graph tags, then plain meta tags.
        protected Boolean parse(String... params) {
            // The do/while(false) loop acts as a breakable block, so each strategy can stop at the
            // first success. succeed is still null only when no head yields a title, and it is
            // then turned into false.
            Boolean succeed = null;
            do {
                if (parseScripts(Jsoup.parse(params[0]).select("script[type*=text/javascript]"))) {
                    succeed = true;
                    break;
                }
                Elements heads = Jsoup.parse(params[0]).select("head");
                if (heads == null) {
                    succeed = false;
                    break;
                }
                for (Element head : heads) {
                    if (parseOpenGraph(head)) {
                        succeed = true;
                        break;
                    }
                    if (parseMetaTags(head)) {
                        succeed = true;
                        break;
                    }
                }
                if (succeed == null) {
                    succeed = false;
                }
            } while (false);
            return succeed;
        }

        /**
         * Returns the first non-empty value of the attribute among the matching elements, in
         * document order, or null when none has one.
         */
        private String selectAttr(Element element, String selector, String name) {
            String result = null;
            Elements elements = element.select(selector);
            if (elements != null) {
                for (Element match : elements) {
                    String value = match.attr(name);
                    if (!TextUtils.isEmpty(value)) {
                        result = value;
                        break;
                    }
                }
            }
            return result;
        }

        private boolean parseScripts(Elements scripts) {
            boolean isParsed = false;
            if (scripts != null) {
                for (Element script : scripts) {
                    if (parseScript(script)) {
                        isParsed = true;
                        break;
                    }
                }
            }
            return isParsed;
        }

        /**
         * Reads var declarations from the script source. Example: for var msg_title = "Hello"; the
         * text between the name and the closing quote-semicolon is = "Hello. Removing every '='
         * and '"' and then trimming gives Hello. Only the title is run through Jsoup to decode
         * entities and drop markup. Nothing is published without a title.
         */
        private boolean parseScript(Element script) {
            boolean isGot = false;
            String result = script.outerHtml();
            if (null == result) {
                return false;
            }
            String title = null;
            int cursor = result.indexOf("var msg_title");
            if (cursor > 0) {
                int beginIndex = cursor + "var msg_title".length();
                int endIndex = result.indexOf("\";", cursor);
                if (endIndex > 0) {
                    title = result.substring(beginIndex, endIndex).replace("=", "").replace("\"", "").trim();
                }
            }
            String imageUrl = null;
            cursor = result.indexOf("var msg_cdn_url");
            if (cursor > 0) {
                int beginIndex = cursor + "var msg_cdn_url".length();
                int endIndex = result.indexOf("\";", beginIndex);
                if (endIndex > 0) {
                    imageUrl = result.substring(beginIndex, endIndex).replace("=", "").replace("\"", "").trim();
                }
            }
            String description = null;
            cursor = result.indexOf("var msg_desc");
            if (cursor > 0) {
                int beginIndex = cursor + "var msg_desc".length();
                int endIndex = result.indexOf("\";", cursor);
                if (endIndex > 0) {
                    description = result.substring(beginIndex, endIndex).replace("=", "").replace("\"", "").trim();
                }
            }

            if (!TextUtils.isEmpty(title)) {
                publishProgress(new String[]{Jsoup.parse(title).text(), imageUrl, description});
                isGot = true;
            }

            return isGot;
        }


        /**
         * The *= selector matches by substring, so og:image also matches properties such as
         * og:image:width. selectAttr keeps the first non-empty content in document order.
         */
        private boolean parseOpenGraph(Element head) {
            String title = selectAttr(head, "meta[property*=og:title]", "content");
            String imageUrl = selectAttr(head, "meta[property*=og:image]", "content");
            String description = selectAttr(head, "meta[property*=og:description]", "content");
            if (!TextUtils.isEmpty(title)) {
                publishProgress(new String[]{title, imageUrl, description});
                return true;
            } else {
                return false;
            }
        }

        /**
         * Falls back to the head's title text, with the image and description taken from meta tags
         * whose name contains those words. A missing title element gives an empty string and thus
         * false.
         */
        private boolean parseMetaTags(Element head) {
            String title = head.select("title").text();
            String imageUrl = selectAttr(head, "meta[name*=image]", "content");
            String description = selectAttr(head, "meta[name*=description]", "content");
            if (!TextUtils.isEmpty(title)) {
                publishProgress(new String[]{title, imageUrl, description});
                return true;
            } else {
                return false;
            }
        }
    }
}
