/*
 * Count badge: bold white text on a rounded coloured background that hides itself when its text is
 * null or "0" while hideOnNull is set. setTargetView places it over another view, either by adding
 * it to that view's FrameLayout parent or by wrapping the view in a new FrameLayout. The margin
 * and gravity helpers then work on the layout params the badge has in that parent. All dp values
 * go through dpToPx.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends AppCompatTextView {

    /**
     * When true, setText hides the badge for null or "0" text and shows it otherwise. When false,
     * any text shows it.
     */
    private boolean hideOnNull = true;

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyDefaults();
    }

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void applyDefaults() {
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dpToPx(5), dpToPx(1), dpToPx(5), dpToPx(1));

        styleBackground(9, Color.parseColor("#D3321B"));

        setGravity(Gravity.CENTER);
        setHideOnNull(true);
        // A count of 0 with hideOnNull set leaves a new badge GONE until a non-zero count arrives.
        setBadgeCount(0);
    }

    public void styleBackground(int circleRadiusDp, int backgroundColor) {
        int circleRadiusPix = dpToPx(circleRadiusDp);
        // RoundRectShape takes an x and a y radius for each of the four corners, eight values in
        // all. Equal 9 dp radii on a short label give rounded pill ends.
        float[] circleRadii = new float[]{circleRadiusPix, circleRadiusPix, circleRadiusPix, circleRadiusPix,
                circleRadiusPix, circleRadiusPix, circleRadiusPix, circleRadiusPix};

        RoundRectShape rectShape = new RoundRectShape(circleRadii, null, null);
        ShapeDrawable circleDrawable = new ShapeDrawable(rectShape);
        circleDrawable.getPaint().setColor(backgroundColor);

        setBackgroundDrawable(circleDrawable);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Re-applies the current text so the visibility rule takes effect at once under the new
        // flag.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The compare is on the whole string and ignores case, so "00" or " 0" still shows the
        // badge.
        if (isHideOnNull() && (text == null || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public Integer getBadgeCount() {
        // Stays null when the text is null or not a plain integer, for example "9+".
        Integer result = null;
        if (getText() != null) {
            try {
                String text = getText().toString();
                result = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public void setBadgeMargin(int dipMargin) {
        applyMargins(dipMargin, dipMargin, dipMargin, dipMargin);
    }

    public void applyMargins(int leftInDips, int topInDips, int rightInDips, int bottomInDips) {
        // Precondition: the badge must already have margin layout params, as after setTargetView,
        // for this cast to work.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin = dpToPx(leftInDips);
        layoutParams.topMargin = dpToPx(topInDips);
        layoutParams.rightMargin = dpToPx(rightInDips);
        layoutParams.bottomMargin = dpToPx(bottomInDips);
        setLayoutParams(layoutParams);
    }

    public int[] getBadgeMargin() {
        int[] margins;

        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

            margins = new int[]{layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin};
        } else {
            // Without margin params, this reports zero margins rather than failing.
            margins = new int[]{0, 0, 0, 0};
        }

        return margins;
    }

    public void setBadgeGravity(int gravity) {
        // Gravity applies only inside a FrameLayout. Otherwise this call does nothing and the
        // getter returns 0.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.gravity = gravity;
            setLayoutParams(layoutParams);
        }
    }

    public int getBadgeGravity() {
        return getLayoutParams() instanceof FrameLayout.LayoutParams ?
                ((FrameLayout.LayoutParams) getLayoutParams()).gravity : 0;
    }

    public void setTargetView(View target) {
        // The badge first detaches from any current parent, so a badge moved to a new target is
        // never in two places. A null target leaves it detached.
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }

        if (target == null) {
            return;
        } else if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // Wrap the target in a FrameLayout so the badge can overlay it
            ViewGroup grandparent = (ViewGroup) target.getParent();
            // The container takes the target's index and layout params, so the grandparent's
            // layout is unchanged while the target fills the container.
            int index = grandparent.indexOfChild(target);
            grandparent.removeView(target);

            FrameLayout container = new FrameLayout(getContext());
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            container.setLayoutParams(targetParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            grandparent.addView(container, index, targetParams);
            container.addView(target);

            // A badge without frame params gets wrap-content size pinned to the top-end corner.
            // Frame params set earlier are kept.
            if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            }
            // Added after the target, so the badge draws on top of it.
            container.addView(this);
        } else if (target.getParent() == null) {
            // A target with no parent cannot be wrapped, so the badge stays detached.
            Log.e(getClass().getSimpleName(), "ParentView is needed");
        }
    }

    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
        // 1.5 gives 7.5 + 0.5, which is 8 px.
        return (int) (dp * scale + 0.5f);
    }
}
