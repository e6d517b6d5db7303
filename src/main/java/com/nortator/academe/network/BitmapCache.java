/*
 * Keeps one process-wide instance with two separate stores: a Bitmap reference that setBitmap and
 * getBitmap pass between screens, and files that put writes and decodeBitmap reads back by the
 * same key. The two never touch each other, so clear drops only the in-memory bitmap and leaves
 * any saved file in place.
 */
package com.nortator.academe.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;

/**
 * Hands the page being scanned from one screen to the next. The current bitmap is held in memory;
 * put and decodeBitmap keep a copy as a file, named by a key under the storage root, and decode a
 * fresh mutable bitmap from it.
 */
public class BitmapCache {
    private static BitmapCache instance;

    private Bitmap bitmap;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        BitmapUtils.saveBitmap(bitmap, StoragePaths.getFilePath(key));
    }

    public Bitmap decodeBitmap(String key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable lets the caller draw on the decoded page; decodeFile answers null when no
        // readable file exists for the key.
        options.inMutable = true;
        return BitmapFactory.decodeFile(StoragePaths.getFilePath(key), options);
    }

    public void clear() {
        bitmap = null;
    }
}
