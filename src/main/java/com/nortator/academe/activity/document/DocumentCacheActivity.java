/*
 * Renders the presenter's paper to a bitmap and writes it as a PNG at a timestamped path on a
 * background thread. Back on the main thread, it registers the file with the gallery and returns
 * its path and finish flag as an OK result. The activity then closes.
 */
package com.nortator.academe.activity.document;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nortator.academe.R;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;

public class DocumentCacheActivity extends DocumentActivity {

    /**
     * Saves the current bitmap to storage, adds it to the gallery and returns its path as the result.
     */
    @Override
    protected void saveDocumentImage(final boolean finish) {
        ProcessingDialog dialog = new ProcessingDialog();
        dialog.setMessage(getString(R.string.document_processing_storage));
        showDialog(dialog);

        // The path is fixed before the task starts so the background write and the main-thread
        // steps use the same file.
        final String path = StoragePaths.createTimestampPath("png");

        // The bitmap is rendered on the calling thread when execute runs and arrives as params[0].
        new AsyncTask<Bitmap, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Bitmap... params) {
                BitmapUtils.saveBitmap(params[0], path);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveComplete(result);
            }

            protected void onSaveComplete(Boolean result) {
                dismissDialog();
                if (result) {
                    try {
                        // The display name is the MD5 of the path, so a given path always gets the
                        // same name.
                        MediaStore.Images.Media.insertImage(getContentResolver(), path, new Md5FileNameGenerator().generate(path), null);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent data = new Intent();
                    data.putExtra("extra.nortator.Academe.FINISH", finish);
                    data.putExtra("extra.nortator.Academe.PATH", path);
                    setResult(Activity.RESULT_OK, data);
                }
                // This runs even when no result was set, in which case the caller receives the
                // default RESULT_CANCELED.
                finish();
            }
        }.execute(presenter.renderPaper());
    }
}
