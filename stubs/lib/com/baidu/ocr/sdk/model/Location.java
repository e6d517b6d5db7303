/* Stand-in for the Baidu OCR SDK (a cloud service, not served): the box of a recognised line, in image pixels. */
package com.baidu.ocr.sdk.model;

public class Location {
    public int left;
    public int top;
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }
}
