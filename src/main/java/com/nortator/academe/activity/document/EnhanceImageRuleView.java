/*
 * Draws ruler ticks and numeric labels along the top and left edges of the view, scaled to a page
 * fitted inside the padding. setDimen supplies the page width and height. Once the view has a
 * width, updateLayout fits the page with ImageFit and rebuilds the tick path, and onDraw strokes
 * that path and writes labels from the same fit. A page narrower than it is tall is measured as
 * 210 units across and 297 down; otherwise the two are swapped. Ticks fall every 15 units and
 * labels every 30, starting at the page edge.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片标尺指示。
 */

public class EnhanceImageRuleView extends View {
    /**
     * Fitted page rectangle inside the padded area; null until setDimen has been called and the
     * view has a width.
     */
    private ImageFit layout;
    private Paint paint;
    private Path path;

    /**
     * Page width at index 0 and height at index 1. Only their ratio affects the fit.
     */
    private int[] dimensions;

    public EnhanceImageRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#666666"));
    }

    public EnhanceImageRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnhanceImageRuleView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Relayout happens only on a width change and only once dimensions are set, so a change in
        // height alone keeps the old path.
        if (w != oldw && w > 0 && dimensions != null) {
            updateLayout();
        }
    }

    public void setDimen(int[] dimen) {
        this.dimensions = dimen;
        if (getWidth() > 0) {
            updateLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path != null) {
            canvas.drawPath(path, paint);
        }

        if (layout != null) {
            // Tick length. On the top ruler labels begin just below the ticks, and on the left
            // ruler just to their right.
            float length = 7 * getResources().getDisplayMetrics().density;
            float size = paint.getTextSize();
            float x, y;
            x = getPaddingStart() + layout.left;
            y = getPaddingTop() + layout.top;
            // Baseline offset that puts the top of the glyphs half a text size above the tick,
            // roughly centering each left-ruler label on its tick.
            size = -size / 2 - paint.ascent();
            if (layout.width < layout.height) {
                // Portrait: 8 labels from 0 to 210 across and 11 from 0 to 300 down, each top
                // label centered on its tick. For a 420 px wide page one unit is 2 px, so the
                // labels sit 60 px apart.
                float unitWidth = layout.width / 210.0f;
                for (int i = 0; i < 8; i++) {
                    String label = String.valueOf(i * 30);
                    canvas.drawText(label, i * unitWidth * 30 + x - paint.measureText(label) / 2, length - paint.ascent(), paint);
                }
                float unitHeight = layout.height / 297.0f;
                for (int i = 0; i < 11; i++) {
                    canvas.drawText(String.valueOf(i * 30), length, size + (i * unitHeight * 30 + y), paint);
                }
            } else {
                float unitWidth = layout.width / 297.0f;
                for (int i = 0; i < 11; i++) {
                    String label = String.valueOf(i * 30);
                    canvas.drawText(label, i * unitWidth * 30 + x - paint.measureText(label) / 2, length - paint.ascent(), paint);
                }
                float unitHeight = layout.height / 210.0f;
                for (int i = 0; i < 8; i++) {
                    canvas.drawText(String.valueOf(i * 30), length, size + (i * unitHeight * 30 + y), paint);
                }
            }
        }
    }

    private void updateLayout() {
        int width, height;
        width = getWidth() - getPaddingStart() - getPaddingEnd();
        height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Width and height are the padded content area; buildGrid and onDraw add the padding back
        // through x and y.
        layout = ImageFit.fit(dimensions[0], dimensions[1], width, height);

        buildGrid(path, layout);
        invalidate();
    }

    private void buildGrid(Path path, ImageFit fit) {
        float length = 7 * getResources().getDisplayMetrics().density;
        float x, y;
        x = getPaddingStart() + fit.left;
        y = getPaddingTop() + fit.top;

        if (fit.width < fit.height) {
            path.reset();
            float unitWidth = fit.width / 210.0f;
            // 15 ticks cover 0 to 210 units across the page. The two loops after it repeat the
            // same spacing leftwards to the view edge and rightwards from one step past the page
            // edge.
            for (int i = 0; i < 15; i++) {
                path.moveTo(x + i * unitWidth * 15, 0);
                path.lineTo(x + i * unitWidth * 15, length);
            }
            for (float tick = x - unitWidth * 15; tick > 0; tick -= unitWidth * 15) {
                path.moveTo(tick, 0);
                path.lineTo(tick, length);
            }
            for (float tick = fit.width + x + unitWidth * 15; tick < getWidth(); tick += unitWidth * 15) {
                path.moveTo(tick, 0);
                path.lineTo(tick, length);
            }

            float unitHeight = fit.height / 297.0f;
            // 21 ticks cover 0 to 300 units, a step past the 297-unit page height, so the downward
            // extension starts at 315 units.
            for (int i = 0; i < 21; i++) {
                path.moveTo(0, y + i * unitHeight * 15);
                path.lineTo(length, y + i * unitHeight * 15);
            }
            for (float tick = y - unitHeight * 15; tick > 0; tick -= unitHeight * 15) {
                path.moveTo(0, tick);
                path.lineTo(length, tick);
            }
            for (float tick = y + 21 * unitHeight * 15; tick < getHeight(); tick += unitHeight * 15) {
                path.moveTo(0, tick);
                path.lineTo(length, tick);
            }
            path.close();
        } else {
            path.reset();
            float unitWidth = fit.width / 297.0f;
            // Landscape mirrors the portrait case with the axes swapped: 21 ticks across and 15
            // down.
            for (int i = 0; i < 21; i++) {
                path.moveTo(x + i * unitWidth * 15, 0);
                path.lineTo(x + i * unitWidth * 15, length);
            }
            for (float tick = x - unitWidth * 15; tick > 0; tick -= unitWidth * 15) {
                path.moveTo(tick, 0);
                path.lineTo(tick, length);
            }
            for (float tick = x + 21 * unitWidth * 15; tick < getWidth(); tick += unitWidth * 15) {
                path.moveTo(tick, 0);
                path.lineTo(tick, length);
            }

            float unitHeight = fit.height / 210.0f;
            for (int i = 0; i < 15; i++) {
                path.moveTo(0, y + i * unitHeight * 15);
                path.lineTo(length, y + i * unitHeight * 15);
            }
            for (float tick = y - unitHeight * 15; tick > 0; tick -= unitHeight * 15) {
                path.moveTo(0, tick);
                path.lineTo(length, tick);
            }
            for (float tick = fit.height + y + unitHeight * 15; tick < getHeight(); tick += unitHeight * 15) {
                path.moveTo(0, tick);
                path.lineTo(length, tick);
            }
            path.close();
        }
    }
}
