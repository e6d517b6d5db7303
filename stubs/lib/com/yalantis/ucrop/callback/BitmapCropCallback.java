/* Stand-in for uCrop's crop result callback, in the modified form the app calls. */
package com.yalantis.ucrop.callback;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * onBitmapCropped(Bitmap) gets the cropped bitmap first; when it returns true the crop is done and
 * onBitmapCropped() follows, otherwise the bitmap is written to the output Uri and
 * onBitmapCropped(Uri, offsetX, offsetY) follows with the crop's top-left corner in source pixels.
 */
public interface BitmapCropCallback {
    boolean onBitmapCropped(Bitmap bitmap);

    void onBitmapCropped();

    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY);
}
