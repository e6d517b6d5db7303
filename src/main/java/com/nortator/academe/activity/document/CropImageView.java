/*
 * Crop view that reuses the library view but inflates its own crop layout; that layout's overlay
 * has to be a CropImageOverlay, because CropImageActivity casts it to that type.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.util.AttributeSet;

import com.nortator.academe.R;
import com.yalantis.ucrop.view.UCropView;

public class CropImageView extends UCropView {

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCropLayout() {
        return R.layout.activity_crop_image_overlay;
    }

}
