package com.microsoft.office.officelens.photoprocess;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

/**
 * <h1>PhotoProcess</h1>
 * <p/>
 * <p>
 * This uses jni native methods for photo processing.
 * </p>
 */

@Keep
public class PhotoProcessor {

    static {
        // This runs once on class load. The native methods below throw UnsatisfiedLinkError if the
        // library is not loaded.
        System.loadLibrary("photoprocess");
    }

    //region Native code support

    public native LiveEdgeQuad getLiveEdgeQuad(byte[] imageData, int width, int height);

    public native Bitmap cropImage(Bitmap inputBitmap, CroppingQuad cropQuad);
    //endregion
}
