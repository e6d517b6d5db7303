/*
 * Parses the first word list given to execute() on a background thread, resetting the shared
 * extractor first because it keeps state between parses.
 */
package com.nortator.academe.activity.character;

import android.os.AsyncTask;

import com.baidu.ocr.sdk.model.Word;

import java.util.HashMap;
import java.util.List;

public class PaperParseTask extends AsyncTask<List<Word>, Void, HashMap<String, String>> {

    @Override
    protected HashMap<String, String> doInBackground(List<Word>[] params) {
        return parseInBackground(params);
    }

    protected HashMap<String, String> parseInBackground(List<Word>[] params) {
        PaperInfoExtractor.getInstance().reset();
        return PaperInfoExtractor.getInstance().parse(params[0]);
    }

}
