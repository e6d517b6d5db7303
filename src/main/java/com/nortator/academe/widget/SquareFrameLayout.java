/*
 * Frame layout that forces itself, and the measuring of its children, into a square. stretchMode,
 * set from the layout attribute or the setter, chooses whether the side comes from the width, the
 * height, the smaller side or the larger side. It first measures with default rules only to read
 * the candidate sides. It then hands one square spec for both axes to FrameLayout, which measures
 * the children and sets the final size.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nortator.academe.R;

public class SquareFrameLayout extends FrameLayout {

    /**
     * Stays 0 when the one-argument constructor is used, since that constructor reads no
     * attributes, so the larger side is used.
     */
    private int stretchMode = 0;

    public SquareFrameLayout(Context context) {
        super(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout);
        stretchMode = array.getInt(R.styleable.SquareFrameLayout_stretchMode, 0);
        array.recycle();
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setStretchMode(int stretchMode) {
        if (stretchMode != this.stretchMode) {
            this.stretchMode = stretchMode;

            // A new mode changes the measured size, so a layout pass is requested as well as a
            // redraw.
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        int size, mode;

        // Provisional size that is only read back below. super.onMeasure later replaces it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

        // 1: side from width, 2: side from height, 3: smaller side, otherwise: larger side
        switch (stretchMode) {
            case 1:
                size = getMeasuredWidth();
                mode = MeasureSpec.getMode(widthMeasureSpec);
                break;
            case 2:
                size = getMeasuredHeight();
                mode = MeasureSpec.getMode(heightMeasureSpec);
                break;
            case 3: {
                width = getMeasuredWidth();
                height = getMeasuredHeight();

                // Equal sides make isPortrait false, so the height and its mode are used. For
                // example, 300x500 gives side 300 with the width's mode.
                boolean isPortrait = width < height;

                size = isPortrait ? width : height;
                mode = isPortrait ? MeasureSpec.getMode(widthMeasureSpec) : MeasureSpec.getMode(heightMeasureSpec);
                break;
            }
            default: {
                width = getMeasuredWidth();
                height = getMeasuredHeight();

                // Any mode other than 1 to 3, including the default 0, takes the larger side. For
                // example, 300x500 gives 500 with the height's mode, and equal sides use the
                // height.
                boolean isLandscape = width > height;

                size = isLandscape ? width : height;
                mode = isLandscape ? MeasureSpec.getMode(widthMeasureSpec) : MeasureSpec.getMode(heightMeasureSpec);
                break;
            }
        }

        // Reusing the chosen axis's mode keeps its constraint, so an EXACTLY side stays exact on
        // both axes.
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);

        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }
}
