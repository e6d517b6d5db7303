/* Stand-in for Umeng share (a sharing service, not rebuilt): an image to share, from a file, or the image of a shared link. */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    /**
     * Both constructors ignore the image here; Umeng's keeps it.
     */
    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, String image) {
    }
}
