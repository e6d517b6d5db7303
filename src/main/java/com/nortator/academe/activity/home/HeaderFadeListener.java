/*
 * Shows or hides a title TextView as a RecyclerView scrolls: while item 0 is the first visible
 * item, its vertical midpoint is measured against the header's bottom edge, and once a later item
 * comes first the header is shown. Showing fades the header in and hiding is instant. Both hand
 * matching colour and icon resources to the subclass through setHeaderStyle.
 */
package com.nortator.academe.activity.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.nortator.academe.R;

/**
 * 当内容页在标题栏下滑动时，标题栏渐变显示/隐藏
 */
abstract class HeaderFadeListener extends RecyclerView.OnScrollListener {
    private TextView header;
    private AlphaAnimation fadeIn;

    HeaderFadeListener(TextView header) {
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator(1.5f));
        fadeIn.setDuration(100);

        this.header = header;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The layout manager must be a LinearLayoutManager, or this cast throws
        // ClassCastException.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        if (firstVisibleItem == 0) {
            View firstView = manager.findViewByPosition(0);
            // Midpoint of item 0 minus the header bottom. With a header 200 high whose bottom is
            // 200, and item 0 at height 400 and bottom 300, this gives 100 - 200 = -100, which is
            // past -50, so the header shows.
            float distance = firstView.getBottom() - firstView.getHeight() / 2 -
                    header.getBottom();
            // Between minus and plus a quarter of the header height nothing changes, and the alpha
            // checks keep repeated scroll events from restarting the fade.
            if (header.getAlpha() != 1 && distance < -(header.getHeight() / 4)) {
                showHeader();
            } else if (header.getAlpha() != 0 && distance > (header.getHeight() / 4)) {
                hideHeader();
            }
        } else {
            if (header.getAlpha() != 1) {
                showHeader();
            }
        }
    }

    private void showHeader() {
        header.clearAnimation();
        header.setAlpha(1f);
        header.startAnimation(fadeIn);
        setHeaderStyle(R.color.status_bar_background,
                R.drawable.main_header_message, R.drawable.main_header_menu);
    }

    private void hideHeader() {
        header.clearAnimation();
        header.setAlpha(0f);
        setHeaderStyle(R.color.colorAccent,
                R.drawable.main_header_message_white, R.drawable.main_header_menu_white);
    }

    abstract void setHeaderStyle(int colorId, int msgResId, int menuResId);
}
