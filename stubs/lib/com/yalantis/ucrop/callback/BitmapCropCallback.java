/* Stand-in for uCrop's crop result callback, in the modified form the app calls (obfuscated names kept as called). */
package com.yalantis.ucrop.callback;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * a(Bitmap) gets the cropped bitmap first; when it returns true the crop is done and a() follows,
 * otherwise the bitmap is written to the output Uri and a(Uri, x, y) follows with the crop's
 * top-left corner in source pixels.
 */
public interface BitmapCropCallback {
    boolean a(Bitmap bitmap);

    void a();

    void a(Uri output, int x, int y);
}
