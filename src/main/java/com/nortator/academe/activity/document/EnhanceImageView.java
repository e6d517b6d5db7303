/*
 * Image view that keeps the bitmap last set through setEnhanceBitmap, so the activity's finish
 * button can save that same bitmap.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 显示当前增强的图片。
 */

public class EnhanceImageView extends AppCompatImageView {
    private Bitmap enhanceBitmap;

    public EnhanceImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EnhanceImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhanceImageView(Context context) {
        super(context);
    }

    public void setEnhanceBitmap(Bitmap bitmap) {
        // Called with each EnhanceTask result; the getter returns this same instance.
        enhanceBitmap = bitmap;
        setImageBitmap(enhanceBitmap);
    }

    public Bitmap getEnhanceBitmap() {
        return enhanceBitmap;
    }
}
