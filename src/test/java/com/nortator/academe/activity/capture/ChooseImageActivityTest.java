/*
 * Tests ChooseImageActivity against a fake media store registered under MediaStore.AUTHORITY, so
 * every query the picker makes returns the three fixed paths of MediaStoreImages. The first test
 * also saves one page in the app's own storage, giving four images, then follows a folder choice
 * through to the returned result. The second removes the app's storage folder, and the third
 * refuses the storage permission. setUp must register the provider before any activity is built.
 */
package com.nortator.academe.activity.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The gallery picker, opened as the capture screens open it, over a media store of the test's images. */
@RunWith(RobolectricTestRunner.class)
public class ChooseImageActivityTest {

    /** The device's media store: its images, newest first. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Returned in this order whatever the query asks. Two images are in Pictures and one in
         * DCIM/Camera, so the picker shows four folders: all images, the app's pages, Pictures
         * (newest image new.jpg) and Camera.
         */
        static String[] paths = {"/sdcard/Pictures/new.jpg", "/sdcard/DCIM/Camera/shot.jpg", "/sdcard/Pictures/old.jpg"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow needs exactly one value per column, so this only works while the picker asks
            // for a single column; selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * The picker only queries, so the other provider operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
    }

    @Test
    public void picksAnImageFromAFolderOfTheMediaStoreOrTheAppsOwnPages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An 8 by 8 image saved at a timestamp path in the app's storage becomes the app's one
        // page and the fourth grid item.
        String saved = StoragePaths.createTimestampPath("png");
        BitmapUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), saved);
        ActivityController<ChooseImageActivity> controller = Robolectric.buildActivity(ChooseImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseImageActivity.class)
                        .putExtra("extra.nortator.Academe.CALLBACK", "avatar")).setup();
        // Four items: the three media store images plus the saved page.
        TestServer.await(() -> ((GridView) controller.get().findViewById(R.id.base_recycle)).getAdapter().getCount() == 4);
        // turned: the loader hands the same cursor to the new screen
        ChooseImageActivity activity = controller.recreate().get();
        GridView grid = (GridView) activity.findViewById(R.id.base_recycle);
        TestServer.await(() -> grid.getAdapter().getCount() == 4);
        // The app's page comes after the media store images, at index 3.
        assertEquals(saved, grid.getAdapter().getItem(3));

        // folders: all images, the app's own pages, then the media folders by their newest image
        ListView folders = (ListView) activity.findViewById(R.id.base_select);
        assertEquals(4, folders.getAdapter().getCount());
        // Position 2 is Pictures, after all images and the app's pages; its grid holds new.jpg and
        // old.jpg.
        folders.performItemClick(null, 2, 2);
        assertEquals("Pictures", ((TextView) activity.findViewById(R.id.base_left)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());

        // Index 1 in the Pictures folder is old.jpg, which is picked and returned with RESULT_OK.
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/Pictures/old.jpg", shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH"));
        assertEquals("avatar", shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.CALLBACK"));
    }

    @Test
    public void aMissingPagesFolderLeavesTheMediaStoresImages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the app's storage folder gone, only the media store's three images load.
        new File(StoragePaths.getRootDirectory()).delete();
        ChooseImageActivity activity = Robolectric.buildActivity(ChooseImageActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.base_recycle);
        TestServer.await(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void refusedStoragePermissionLoadsNothingAndSaysWhy() {
        // No permission is granted in this test, so the activity asks for storage when it is
        // created.
        ChooseImageActivity activity = Robolectric.buildActivity(ChooseImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseImageActivity.class)).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric never answers permission requests, so the refusal is delivered by hand with
        // the request code the activity must be using.
        activity.onRequestPermissionsResult(700, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_storage),
                TestServer.toast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.base_recycle)).getAdapter().getCount());
        // The activity stays open after the refusal and shows an empty grid.
        assertFalse(activity.isFinishing());
    }
}
