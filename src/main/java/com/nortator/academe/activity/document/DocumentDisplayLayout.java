/*
 * Shows a document bitmap using three full-size children: a portrait paper view, a landscape paper
 * view and, on top, a plain view that draws the raw bitmap through the matrix this layout reports.
 * The mode field picks the matrix: 21 uses the portrait view's image matrix, 20 the landscape
 * one's, and any other value a local matrix fitting the bitmap to the layout. Both paper views get
 * this layout as their callback, and every change ends by invalidating the top view.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DocumentDisplayLayout extends FrameLayout implements DocumentViewCallback {

    private BitmapDrawView drawView;
    /**
     * 20 is landscape, 21 portrait and any other value plain; only setMode changes it.
     */
    private int mode = 0;
    /**
     * Paper scale handed to the paper views, updated by setMode and onScaleChanged.
     */
    private float scale = 0.0f;
    private LandscapeDocumentView horizontalView;
    private PortraitDocumentView verticalView;
    private Bitmap bitmap;
    /**
     * Last bitmap size recorded by updateBitmapSize, used to tell whether a new bitmap changed
     * size.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Fits the raw bitmap to the layout in plain mode; it is rebuilt when the width changes or the
     * bitmap size changes.
     */
    private Matrix matrix = new Matrix();

    public DocumentDisplayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        verticalView = new PortraitDocumentView(context);
        verticalView.setCallback(this);
        verticalView.setVisible(false);
        addView(verticalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));

        horizontalView = new LandscapeDocumentView(context);
        horizontalView.setCallback(this);
        horizontalView.setVisible(false);
        addView(horizontalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));

        drawView = new BitmapDrawView(context);
        drawView.setSource(this);
        // Added last so it draws above both paper views.
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DocumentDisplayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentDisplayLayout(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only when the width really changes and is positive; a change in height alone
        // keeps the old matrix.
        if (w != oldw && w > 0 && bitmap != null) {
            ImageFit fit = ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(),
                    getWidth(), getHeight());
            matrix.reset();
            // Scaling comes before translating, so the offsets are in view pixels and are not
            // scaled themselves.
            matrix.postScale(fit.fitScale, fit.fitScale);
            matrix.postTranslate(fit.left, fit.top);
            onChanged();
        }
    }

    /**
     * Returns the paper width and height of the chosen paper view, or {0, 0} in plain mode.
     */
    public int[] setMode(int mode, float scale) {
        this.scale = scale;
        this.mode = mode;
        return applyMode(mode, scale);
    }

    private int[] applyMode(int mode, float scale) {
        if (mode == 20) {
            verticalView.setVisible(false);
            horizontalView.setVisible(true);
            horizontalView.refreshBitmap(true, scale);

            drawView.invalidate();
            return new int[] {horizontalView.getPaperWidth(), horizontalView.getPaperHeight()};
        } else if (mode == 21) {
            horizontalView.setVisible(false);
            verticalView.setVisible(true);
            verticalView.refreshBitmap(true, scale);

            drawView.invalidate();
            return new int[] {verticalView.getPaperWidth(), verticalView.getPaperHeight()};
        } else {
            verticalView.setVisible(false);
            horizontalView.setVisible(false);

            drawView.invalidate();
            return new int[] {0, 0};
        }
    }

    @Override
    public void onScaleChanged(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
        // Skips the fit before the first layout, while width is 0; onSizeChanged fits later once
        // the width is known.
        if (getWidth() > 0 && bitmap != null) {
            ImageFit fit = ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(),
                    getWidth(), getHeight());
            matrix.reset();
            matrix.postScale(fit.fitScale, fit.fitScale);
            matrix.postTranslate(fit.left, fit.top);
        }
        applyMode(mode, scale);
        onChanged();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;

        // In paper modes the new bitmap goes to the visible paper view, along with whether its
        // size changed; in plain mode the matrix is refit only on a size change, so a same-size
        // update keeps its position.
        switch (mode) {
            case 20:
                horizontalView.refreshBitmap(updateBitmapSize(bitmap), scale);
                break;
            case 21:
                verticalView.refreshBitmap(updateBitmapSize(bitmap), scale);
                break;
            default:
                if (updateBitmapSize(bitmap)) {
                    ImageFit fit = ImageFit.fit(bitmapWidth, bitmapHeight, getWidth(), getHeight());
                    matrix.reset();
                    matrix.postScale(fit.fitScale, fit.fitScale);
                    matrix.postTranslate(fit.left, fit.top);
                }
                drawView.invalidate();
                break;
        }
        onChanged();
    }

    @Override
    public void onChanged() {
        drawView.invalidate();
    }

    @Override
    public Bitmap getBitmap() {
        // Gives the paper view's own bitmap in paper modes and the raw bitmap otherwise; drawing
        // uses getSourceBitmap, which always returns the raw bitmap.
        if (mode == 20) {
            return horizontalView.getBitmap();
        } else if (mode == 21) {
            return verticalView.getBitmap();
        }
        return bitmap;
    }

    @Override
    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    @Override
    public Matrix getSourceMatrix() {
        // In paper modes the paper view's image matrix places the raw bitmap; otherwise the local
        // fit matrix does.
        if (mode == 21) {
            return verticalView.getImageMatrix();
        } else if (mode == 20) {
            return horizontalView.getImageMatrix();
        }
        return matrix;
    }

    /**
     * Synchronized so the size check and update happen together; returns true only for a non-null
     * bitmap whose width or height differs, so an 800x600 bitmap after another 800x600 returns
     * false.
     */
    private synchronized boolean updateBitmapSize(Bitmap bitmap) {
        if (bitmap != null && (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() !=
                bitmapHeight)) {
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            return true;
        }
        return false;
    }

    static class BitmapDrawView extends View {

        private DocumentViewCallback source;

        public BitmapDrawView(Context context) {
            super(context);
        }

        public void setSource(DocumentViewCallback source) {
            this.source = source;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Nothing is drawn without a source, bitmap or matrix, or when the bitmap is recycled,
            // because drawing a recycled bitmap throws.
            if (source == null || source.getSourceBitmap() == null || source.getSourceMatrix() ==
                    null || source.getSourceBitmap().isRecycled()) {
                return;
            }

            canvas.drawBitmap(source.getSourceBitmap(), source.getSourceMatrix(), null);
        }

    }

}
