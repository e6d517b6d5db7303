/*
 * Builds one equally wide TextView per value, tags each with its index and routes every tap
 * through onClick, which compares that index with selectedItem. The selection is only the stored
 * index plus each child's selected state, which TEXT_COLORS turns into the text colour. setValues
 * reapplies the stored index after rebuilding, so a selection made before the values arrive still
 * shows.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of values with one selected. Tapping the selected value reports a click, tapping another
 * reports a selection; the selection itself moves only through setSelectedItem, so a caller may
 * refuse it.
 */
public class HorizontalPicker extends LinearLayout implements View.OnClickListener {

    /**
     * A selected child takes the first colour; the empty state set matches every other state and
     * gives the second.
     */
    private static final ColorStateList TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFFFF6200, 0xFFFFFFFF});

    private int selectedItem;
    private OnItemSelectedListener selectedListener;
    private OnItemClickedListener clickedListener;

    public HorizontalPicker(Context context) {
        this(context, null);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setValues(String[] values) {
        removeAllViews();
        for (int i = 0; i < values.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(values[i]);
            item.setTextColor(TEXT_COLORS);
            item.setGravity(Gravity.CENTER);
            // onClick casts this tag back to an index, so every child must come from this loop.
            item.setTag(i);
            item.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly: four values each get a quarter of it.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedItem(selectedItem);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * There is no bounds check: an index outside the children, such as 5 with three values, is
     * still stored but leaves no child selected.
     */
    public void setSelectedItem(int index) {
        selectedItem = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        clickedListener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index == selectedItem) {
            if (clickedListener != null) {
                clickedListener.onItemClicked(index);
            }
        } else if (selectedListener != null) {
            selectedListener.onItemSelected(index);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public interface OnItemClickedListener {
        void onItemClicked(int index);
    }
}
