/* Stand-in for the Baidu OCR SDK (a cloud service, not served): the box of a recognised line, of which the app reads the width (image pixels). */
package com.baidu.ocr.sdk.model;

public class Location {
    public int width;

    public int getWidth() {
        return width;
    }
}
