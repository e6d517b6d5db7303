/* Stand-in for the Baidu OCR SDK (a cloud service, not served): the lines recognised on a page, top to bottom. */
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {
    private final List<Word> wordList = new ArrayList<>();

    public List<Word> getWordList() {
        return wordList;
    }
}
