/*
 * Runs the recognition screen: on first creation it starts the image picker, and the picker's
 * result drives OCR, parsing and display. The picked path goes to OcrClient, whose JSON text is
 * read as a list of Word. A non-empty list goes to PaperParseTask in the background, and
 * showFields fills the five text views from the resulting map, or clears them and shows a
 * nothing-found status.
 */
package com.nortator.academe.activity.character;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.model.Word;
import com.nortator.academe.R;
import com.nortator.academe.activity.capture.ChooseImageActivity;
import com.nortator.base.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Recognises the first page of a paper: a page image is picked (ChooseImageActivity, request 110,
 * result extra PATH), OcrClient reads its lines, PaperParseTask takes the fields out of them, and
 * the screen shows title, authors, affiliations, abstract and keywords.
 */
public class CharacterRecognitionActivity extends BaseActivity {
    /**
     * Keys of PaperParseTask's map, matched by index with FIELD_IDS: the value under FIELD_KEYS[i]
     * goes into the view FIELD_IDS[i], so both arrays must keep the same order and length.
     */
    private static final String[] FIELD_KEYS = {"paper_title", "paper_author", "paper_company",
            "paper_abstract", "paper_keyword"};
    private static final int[] FIELD_IDS = {R.id.paper_title, R.id.paper_author, R.id.paper_company,
            R.id.paper_abstract, R.id.paper_keyword};
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_recognition);
        statusText = (TextView) findViewById(R.id.base_text);
        // The picker starts only on first creation, so a restored screen, after a rotation for
        // example, does not open it again.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, ChooseImageActivity.class);
            startActivityForResult(intent, 110);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (110 != requestCode) {
            return;
        }
        // A cancelled pick or one with no data closes the screen, since there is nothing to
        // recognise.
        if (Activity.RESULT_OK != resultCode || data == null) {
            finish();
            return;
        }
        statusText.setText(R.string.character_recognizing);
        OcrClient.recognize(data.getStringExtra("extra.nortator.Academe.PATH"), new OcrClient.OcrCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onText(String result) {
                // A failed recognition arrives as "", one that found nothing as an empty list.
                List<Word> words = TextUtils.isEmpty(result) ? null : JSON.parseArray(result, Word.class);
                if (words == null || words.isEmpty()) {
                    showFields(null);
                    return;
                }
                new PaperParseTask() {
                    @Override
                    protected void onPostExecute(HashMap<String, String> fields) {
                        showFields(fields);
                    }
                }.execute(words);
            }
        });
    }

    private void showFields(HashMap<String, String> fields) {
        // A null map means nothing was found: the status says so, and each field view is set to
        // null, which leaves it empty.
        statusText.setText(fields == null ? R.string.character_nothing : R.string.character_done);
        for (int i = 0; i < FIELD_IDS.length; i++) {
            ((TextView) findViewById(FIELD_IDS[i])).setText(fields == null ? null : fields.get(FIELD_KEYS[i]));
        }
    }
}
