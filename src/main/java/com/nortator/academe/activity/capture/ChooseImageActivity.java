/*
 * Lets the user pick one image on the device and returns its path as the activity result. Once
 * read-storage access is held, a cursor loader queries the media store for image file paths,
 * newest first. bindCursor groups these by parent directory, adds the PNGs in the directory
 * StoragePaths names, and puts an all-images folder in front. The folder list sits in a sliding
 * overlay. The title opens it, and back, a tap on the overlay or picking a folder closes it.
 * Picking a folder swaps the grid's contents. A FALSE tag marks a view that the shared animation
 * listener sets to GONE when its animation ends.
 */
package com.nortator.academe.activity.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.academe.R;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.adapter.ListAdapter;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseImageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
        ViewPropertyAnimatorListener, View.OnClickListener {

    private static final int LOADER_CHOOSE_IMAGE = 10;
    private static final int REQUEST_IMAGE_PERMISSION = 700;
    private TextView folderText;
    private ListView folderList;
    private View overlay;
    private FolderAdapter folderAdapter;
    private ImageGridAdapter imageAdapter;

    @Override
    public void onLoadFinished(Loader objectLoader, Object o) {
        onImagesLoaded(objectLoader, (Cursor) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);

        findViewById(R.id.base_cancel).setOnClickListener(this);
        initViews();
        initGrid();

        // Below Android M, or with the permission already held, the loader starts at once;
        // otherwise it starts from onRequestPermissionsResult once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_IMAGE_PERMISSION);

        } else {
            getSupportLoaderManager().initLoader(LOADER_CHOOSE_IMAGE, null, this);
        }
    }

    @Override
    public void onClick(View view) {
        // The cancel button goes back and the folder title toggles the overlay. Any other view
        // using this listener closes it, and the overlay is the only such view.
        int id = view.getId();
        if (R.id.base_cancel == id) {
            onBackPressed();

        } else if (R.id.base_left == id) {
            showOverlay();

        } else {
            hideOverlay();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder overlay first, and leaves the activity only when the overlay
        // is not visible.
        if (overlay.getVisibility() == View.VISIBLE) {
            hideOverlay();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, matching the single permission requested; an empty
        // result counts as denied.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getSupportLoaderManager().initLoader(LOADER_CHOOSE_IMAGE, null, this);
        } else {
            showToast(R.string.permission_storage);
        }
    }

    public void onImagesLoaded(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves both adapters as they were.
        if (cursor != null) {
            bindCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the file path column is read, sorted newest-added first, so the first image of
        // every list built from it is the most recent.
        String[] projection = {MediaStore.Images.Media.DATA};
        Uri imageStore = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        return new CursorLoader(this, imageStore, projection, null, null, orderBy);
    }

    private void initViews() {
        folderText = (TextView) findViewById(R.id.base_left);
        folderText.setOnClickListener(this);

        overlay = findViewById(R.id.base_empty);
        overlay.setOnClickListener(this);

        folderAdapter = new FolderAdapter(this);
        folderList = (ListView) findViewById(R.id.base_select);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageFolder folder = selectFolder(position);
                imageAdapter.setItems(folder.getPaths());
                folderText.setText(folder.getName());
            }
        });
        folderList.setAdapter(folderAdapter);

        int height = getResources().getDimensionPixelOffset(R.dimen.choose_image_folder_list);
        // The FALSE tag makes onAnimationEnd set the list to GONE, so it starts hidden after a
        // short slide down by the dimension's height.
        folderList.setTag(Boolean.FALSE);
        ViewCompat.animate(folderList)
                .translationY(height)
                .setDuration(60)
                .setListener(this)
                .start();
    }

    private void showOverlay() {
        if (overlay.getVisibility() != View.VISIBLE) {
            // The show animations clear the listener so their end never reaches onAnimationEnd; a
            // FALSE tag left by an interrupted hide therefore cannot hide the views again.
            overlay.setVisibility(View.VISIBLE);
            ViewCompat.animate(overlay)
                    .alpha(1)
                    .setDuration(240)
                    .setListener(null)
                    .start();

            folderList.setVisibility(View.VISIBLE);
            ViewCompat.animate(folderList)
                    .translationY(0)
                    .setDuration(240)
                    .setListener(null)
                    .start();

        } else {
            hideOverlay();
        }
    }

    private void hideOverlay() {
        // The FALSE tags tell onAnimationEnd to set each view to GONE once it has faded out or
        // slid down by its own height.
        overlay.setTag(Boolean.FALSE);
        ViewCompat.animate(overlay)
                .alpha(0)
                .setDuration(240)
                .setListener(this)
                .start();

        folderList.setTag(Boolean.FALSE);
        ViewCompat.animate(folderList)
                .translationY(folderList.getHeight())
                .setDuration(240)
                .setListener(this)
                .start();
    }

    private void bindCursor(Cursor cursor) {
        List<ImageFolder> folders = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // A loader hands a retained cursor over again after recreation, already past its last row.
        cursor.moveToPosition(-1);
        // Rows with a null or empty path are skipped. Example: rows /d/a/1.jpg, /d/b/2.jpg and
        // /d/a/3.jpg give folder a with [1, 3] and cover 1, and folder b with [2] and cover 2.
        // Thanks to the sort, each folder's cover is its newest image.
        while (cursor.moveToNext()) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
                File folder = new File(path).getParentFile();
                addImageToFolder(folders, path, folder);
            }
        }

        // The root-directory folder goes in at index 0 and its PNGs are appended to paths, then
        // the all-images folder goes in front of it. With p.png in the root, the example yields
        // All [1, 2, 3, p] with cover 1, then root [p], then a and b.
        addDirectoryFolder(folders, paths);
        if (!paths.isEmpty()) {
            String name = getString(R.string.image_select_all);
            // The all-images folder has no directory path and holds the same list object that is
            // passed to the grid below.
            ImageFolder allFolder = new ImageFolder(name, null, paths);
            allFolder.setCover(paths.get(0));
            folders.add(0, allFolder);
        }
        folderAdapter.setItems(folders);
        imageAdapter.setItems(paths);
    }

    private void addDirectoryFolder(List<ImageFolder> folders, List<String> paths) {
        String rootDir = StoragePaths.getRootDirectory();
        // With no root directory nothing is added; otherwise its folder is added even when it
        // holds no PNG, and then its cover stays null.
        if (!TextUtils.isEmpty(rootDir)) {
            File rootFolder = new File(rootDir);
            File[] children = rootFolder.listFiles();
            ImageFolder imageFolder = new ImageFolder(rootFolder);
            // listFiles returns null when the path cannot be listed as a directory, which is
            // treated as no children. The ".png" test is case-sensitive and checks only the path's
            // ending, and the cover is the first match in listFiles order.
            for (File child : children == null ? new File[0] : children) {
                String path = child.getAbsolutePath();
                if (path.endsWith(".png")) {
                    if (TextUtils.isEmpty(imageFolder.getCover())) {
                        imageFolder.setCover(path);
                    }
                    imageFolder.addPath(path);
                    paths.add(path);
                }
            }
            folders.add(0, imageFolder);
        }
    }

    private void addImageToFolder(List<ImageFolder> folders, String path, File folder) {
        // Scans the folders made so far in order; the first one whose directory equals this
        // image's parent takes it. Otherwise a new folder is made with this image as its cover.
        for (ImageFolder item : folders) {
            if (item.addIfSameDir(path, folder)) {
                return;
            }
        }

        ImageFolder imageFolder = new ImageFolder(folder);
        imageFolder.setCover(path);
        imageFolder.addPath(path);
        folders.add(imageFolder);
    }

    private ImageFolder selectFolder(int position) {
        // The list starts sliding away while the adapter moves the selection highlight to the
        // tapped row.
        hideOverlay();
        return folderAdapter.selectItem(position);
    }

    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
        // Only a FALSE tag, set by initViews or hideOverlay, hides the view; the tag is then
        // cleared so a later end callback leaves the view alone.
        Boolean hide = (Boolean) view.getTag();
        if (hide != null && !hide) {
            view.setVisibility(View.GONE);
            view.setTag(null);
        }
    }

    @Override
    public void onAnimationCancel(View view) {
    }

    private void initGrid() {
        imageAdapter = new ImageGridAdapter();
        GridView gridView = (GridView) findViewById(R.id.base_recycle);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an image clears the shared bitmap cache, returns the chosen path, and
                // copies the caller's callback extra unchanged into the result.
                BitmapCache.getInstance().clear();
                Intent intent = new Intent();
                intent.putExtra("extra.nortator.Academe.PATH", imageAdapter.getItem(position));
                intent.putExtra("extra.nortator.Academe.CALLBACK",
                        getIntent().getStringExtra("extra.nortator.Academe.CALLBACK"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        gridView.setAdapter(imageAdapter);
    }

    private static class ImageGridAdapter extends ListAdapter<String> {

        /**
         * Loading, failed and empty images all show the same placeholder; decoded bitmaps are
         * cached in memory only.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_image_default_large)
                .showImageForEmptyUri(R.drawable.icon_image_default_large)
                .showImageOnLoading(R.drawable.icon_image_default_large)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        @Override
        public View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.adapter_choose_image_item, parent, false);
            view.setTag(new GridItemHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, int position) {
            GridItemHolder holder = (GridItemHolder) view.getTag();
            // Paths are wrapped in the file scheme so the image loader reads them from local
            // storage.
            String uri = ImageDownloader.Scheme.FILE.wrap(getItem(position));
            ImageLoader.getInstance().displayImage(uri, holder.image, displayOptions);
        }
    }

    private static class GridItemHolder {
        ImageView image;

        GridItemHolder(View view) {
            image = (ImageView) view.findViewById(R.id.adapter_image);
        }
    }

    private static class ImageFolder {
        private String name;
        private String dirPath;
        private String coverPath;
        private List<String> paths;

        ImageFolder(String name, String dirPath, List<String> paths) {
            this.name = name;
            this.dirPath = dirPath;
            this.paths = paths;
        }

        ImageFolder(File folder) {
            this.name = folder.getName();
            this.dirPath = folder.getAbsolutePath();
            this.paths = new ArrayList<>();
        }

        /**
         * Compares absolute directory paths exactly; on a match the image is appended and true
         * stops the caller's scan.
         */
        boolean addIfSameDir(String imagePath, File folder) {
            String dirPath = folder.getAbsolutePath();
            if (TextUtils.equals(this.dirPath, dirPath)) {
                paths.add(imagePath);
                return true;
            }
            return false;
        }

        void addPath(String imagePath) {
            paths.add(imagePath);
        }

        String getName() {
            return name;
        }

        String getCover() {
            return coverPath;
        }

        void setCover(String coverPath) {
            this.coverPath = coverPath;
        }

        List<String> getPaths() {
            return paths;
        }
    }

    private static class FolderAdapter extends ListAdapter<ImageFolder> {

        /**
         * Stays null until a folder is chosen, and keeps its value when setItems replaces the
         * folders.
         */
        private Integer selectedIndex;
        private String countFormat;

        FolderAdapter(Context context) {
            countFormat = context.getString(R.string.image_select_count);
        }

        ImageFolder selectItem(int position) {
            // Notifying rebinds the rows, so the highlight moves from the old row to this one.
            selectedIndex = position;
            notifyDataSetChanged();

            return getItem(position);
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup parent) {
            View folderView = inflater.inflate(R.layout.adapter_choose_image_folder, parent, false);
            folderView.setTag(new FolderViewHolder(folderView));
            return folderView;
        }

        @Override
        public void bindView(View view, int position) {
            FolderViewHolder holder = (FolderViewHolder) view.getTag();

            // Before any choice, row 0 is shown as selected; it is the all-images folder whenever
            // any image was found.
            boolean selected = (selectedIndex != null && selectedIndex == position) ||
                (selectedIndex == null && position == 0);

            holder.poster.setEnabled(selected);

            ImageFolder imageFolder = getItem(position);
            holder.title.setText(imageFolder.getName());
            // countFormat is filled with the number of images in the folder.
            holder.summary.setText(String.format(countFormat, imageFolder.getPaths().size()));

            String coverPath = ImageDownloader.Scheme.FILE.wrap(imageFolder.getCover());
            ImageLoader.getInstance().displayImage(coverPath, holder.image);
        }
    }

    private static class FolderViewHolder {
        TextView title;
        TextView summary;
        ImageView poster;
        ImageView image;
        FolderViewHolder(View folderView) {
            title = (TextView) folderView.findViewById(R.id.base_title);
            summary = (TextView) folderView.findViewById(R.id.base_summary);
            poster = (ImageView) folderView.findViewById(R.id.base_poster);
            image = (ImageView) folderView.findViewById(R.id.base_image);
        }
    }
}
