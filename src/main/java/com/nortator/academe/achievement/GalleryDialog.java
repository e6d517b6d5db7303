/*
 * Full-screen pager that previews local image files, with a "current/total" counter in the title
 * and buttons to confirm, delete or close. showPhotos must run before the view is created, because
 * onCreateView and onPageSelected both read the adapter it builds and the starting page it
 * records. Confirm and delete report back through the ResultHandler with code -8 or -9 plus a page
 * index, and that listener must be set before either button is tapped. replacePhoto and deletions
 * edit the adapter's list in place and then call notifyDataSetChanged to redraw the pages.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.academe.R;
import com.nortator.base.fragment.FullScreenDialogFragment;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.pagerable.ItemPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryDialog extends FullScreenDialogFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private TextView titleView;
    private ItemPagerAdapter<String> adapter;
    /**
     * Receives -8 with the shown index on confirm and -9 with the removed index on delete.
     */
    private ResultHandler<Integer> listener;
    /**
     * Page the pager opens on and the page whose number the title shows; onPageSelected keeps it
     * updated.
     */
    private int currentPage;

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void showPhotos(List<String> photos, String path) {
        adapter = new ItemPagerAdapter<String>() {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup container, int position) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.kf5_item_photo_view, container, false);
                // Entries are file paths, so they are turned into file-scheme URIs for the image
                // loader.
                String wrappedUri = ImageDownloader.Scheme.FILE.wrap(getItem(position));
                ImageLoader.getInstance().displayImage(wrappedUri, imageView);

                return imageView;
            }

            @Override
            public int getItemPosition(Object object) {
                // Marking every page as changed makes ViewPager rebuild all pages on
                // notifyDataSetChanged, so a replaced or removed photo really disappears from
                // view.
                return PagerAdapter.POSITION_NONE;
            }
        };

        List<String> items = new ArrayList<>();
        items.addAll(photos);
        adapter.setItems(items);
        // indexOf returns -1 if path is not among the photos; the title then reads "0/N" until a
        // page is selected.
        currentPage = photos.indexOf(path);
        items.addAll(photos);
    }

    /**
     * Swaps the entry at position for path by removing it and inserting at the same index;
     * position must be a valid index of the current list.
     */
    public void replacePhoto(String path, int position) {
        adapter.getItems().remove(position);
        adapter.getItems().add(position, path);
        adapter.notifyDataSetChanged();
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
        // Must run after titleView is found, because onPageSelected writes into it.
        onPageSelected(currentPage);
        pager = (ViewPager) view.findViewById(R.id.dialog_content);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPage);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        StringBuilder sb = new StringBuilder();
        // Shown numbers start at 1: position 2 of five photos gives "3/5".
        sb.append(position + 1)
          .append("/")
          .append(adapter.getItems().size());
        titleView.setText(sb.toString());
        currentPage = position;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_right) {
            listener.handleResult(-8, pager.getCurrentItem());
        } else if (v.getId() == R.id.dialog_left) {
            // Deleting the only photo reports index 0 and closes the dialog instead of leaving an
            // empty pager.
            if (adapter.getItems().size() == 1) {
                listener.handleResult(-9, 0);
                dismissAllowingStateLoss();
            } else {
                int index = pager.getCurrentItem();
                // The photo is removed from the list before the listener hears about it, so the
                // reported index is the one that was just removed.
                adapter.getItems().remove(index);
                adapter.notifyDataSetChanged();
                listener.handleResult(-9, index);
                // Refreshes the counter for whichever page the pager moved to after the removal.
                onPageSelected(pager.getCurrentItem());
            }
        } else {
            // Any other click, such as the cancel button, closes the dialog without reporting
            // anything.
            dismissAllowingStateLoss();
        }
    }
}
