package com.nortator.academe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badgeHidesAtZeroAndReadsBackItsCount() {
        BadgeView badge = new BadgeView(context);
        badge.setBadgeCount(3);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(Integer.valueOf(3), badge.getBadgeCount());
        badge.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
        badge.setText("new");
        assertNull(badge.getBadgeCount());
    }

    @Test
    public void pickerReportsClicksAndSelectionsButMovesOnlyWhenTold() {
        final List<String> events = new ArrayList<>();
        HorizontalPicker picker = new HorizontalPicker(context);
        picker.setValues(new String[]{"single", "double", "four"});
        picker.setSelectedItem(1);
        picker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                events.add("selected " + index);
            }
        });
        picker.setOnItemClickedListener(new HorizontalPicker.OnItemClickedListener() {
            @Override
            public void onItemClicked(int index) {
                events.add("clicked " + index);
            }
        });
        picker.getChildAt(1).performClick();
        picker.getChildAt(2).performClick();
        assertEquals(1, picker.getSelectedItem());
        picker.setSelectedItem(2);
        assertEquals("[clicked 1, selected 2]", events.toString());
        assertEquals(true, picker.getChildAt(2).isSelected());
        assertEquals(false, picker.getChildAt(1).isSelected());
    }
}
