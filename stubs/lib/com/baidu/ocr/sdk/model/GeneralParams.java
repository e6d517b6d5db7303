/* Stand-in for the Baidu OCR SDK (a cloud service, not served): what to recognise. Only the image file is used; the page's lines always come with their boxes, in reading order. */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {
    private File imageFile;

    /**
     * Dropped here, like the two setters below; the Baidu SDK sends these options with the
     * request.
     */
    public void setDetectDirection(boolean detectDirection) {
    }

    public void setVertexesLocation(boolean vertexesLocation) {
    }

    public void setRecognizeGranularity(String granularity) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
