/*
 * A thin wrapper that lets the corner editor show, hide and size the magnifier without holding the
 * tip view itself.
 */
package com.nortator.academe.activity.rectify;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * Shows the magnifier card while a corner is dragged and hides it afterwards.
 */
public class EditorTipCallback {
    private RectifyEditorTipView tipView;

    public EditorTipCallback(RectifyEditorTipView tipView) {
        this.tipView = tipView;
    }

    public void showTip(Bitmap bitmap, Matrix matrix) {
        tipView.drawPreview(bitmap, matrix);
        // Invalidates the first child so it redraws after drawPreview; the tip view needs at least
        // one child.
        tipView.getChildAt(0).invalidate();
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        // INVISIBLE keeps the tip's layout space, unlike GONE.
        tipView.setVisibility(View.INVISIBLE);
    }

    public int getTipSize() {
        return tipView.getTipLength();
    }
}
