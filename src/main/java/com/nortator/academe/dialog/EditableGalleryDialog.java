/*
 * Shows a list of local photo files in a swipeable pager inside a large dialog, titled with the
 * current page as "n/total", and lets the user report the current page or delete it. setPhotos
 * must run before the view is created, because onCreateView gives its adapter to the pager and
 * reads the start position it set. Results go out through the ResultHandler: code -8 with the
 * current page, code -9 with the deleted index; replacePhoto swaps a path in place.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogLarge;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.pagerable.ItemPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditableGalleryDialog extends BaseDialogLarge implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Index of the page shown; set from the selected photo in setPhotos and kept in step by
     * onPageSelected.
     */
    private int position;
    private TextView titleView;
    private ViewPager pager;
    private ItemPagerAdapter<String> pageAdapter;

    private ResultHandler<Integer> listener;

    public EditableGalleryDialog() {
        //Required empty public constructor
    }

    /**
     * set must photos object before {@link #show(FragmentManager, String)}
     */
    public void setPhotos(List<String> photos, String selected) {
        pageAdapter = new ItemPagerAdapter<String>() {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent, int position) {
                ImageView photoView = (ImageView) inflater.inflate(R.layout.kf5_item_photo_view, parent, false);
                String uri = ImageDownloader.Scheme.FILE.wrap(getItem(position));
                ImageLoader.getInstance().displayImage(uri, photoView);
                return photoView;
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so
                // removed or replaced photos do not stay on screen.
                return POSITION_NONE;
            }
        };

        List<String> data = new ArrayList<>();
        data.addAll(photos);

        pageAdapter.setItems(data);
        // indexOf gives the first match, or -1 when selected is not in the list.
        position = photos.indexOf(selected);

        data.addAll(photos);
    }

    public void replacePhoto(String localPath, int adapterPosition) {
        // Removing then adding at the same index keeps the list length and order; an index outside
        // the list throws.
        pageAdapter.getItems().remove(adapterPosition);
        pageAdapter.getItems().add(adapterPosition, localPath);
        pageAdapter.notifyDataSetChanged();
    }

    public void setListener(ResultHandler<Integer> listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_speedy_commit_gallery, container, false);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_right).setOnClickListener(this);
                view.findViewById(R.id.dialog_left).setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        // Sets the title before the pager exists, so titleView must be assigned on the line above
        // first.
        onPageSelected(position);

        pager = (ViewPager) view.findViewById(R.id.dialog_content);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(position);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //ignore
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //ignore
    }

    @Override
    public void onPageSelected(int position) {
        String title = (position + 1) + "/" + pageAdapter.getItems().size();
        titleView.setText(title);

        this.position = position;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.dialog_right) {
            // setListener must have been called before the user taps, as listener is used here
            // without a check.
            listener.handleResult(-8, pager.getCurrentItem());

        } else if (v.getId() == R.id.dialog_left) {//删除
            //当删除最后一张时，处理流程
            if (pageAdapter.getItems().size() == 1) {
                // With one photo left nothing is removed: the caller gets -9 with index 0 and the
                // dialog closes.
                listener.handleResult(-9, 0);
                dismissAllowingStateLoss();

                return;
            }

            int adapterPosition = pager.getCurrentItem();
            pageAdapter.getItems().remove(adapterPosition);
            pageAdapter.notifyDataSetChanged();
            listener.handleResult(-9, adapterPosition);
            // After removal the pager clamps its current item into the shorter list, e.g. deleting
            // page 3 of 3 leaves item 1 selected and the title reads 2/2.
            onPageSelected(pager.getCurrentItem());

        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
