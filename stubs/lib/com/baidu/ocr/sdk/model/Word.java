/* Stand-in for the Baidu OCR SDK (a cloud service, not served): one recognised line of text and its box. */
package com.baidu.ocr.sdk.model;

public class Word {
    public String words;
    public Location location;

    public String getWords() {
        return words;
    }

    public Location getLocation() {
        return location;
    }
}
