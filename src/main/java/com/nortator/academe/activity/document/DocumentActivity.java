/*
 * Edits the bitmap in BitmapCache as a document page. DocumentEditorPanel shows the page and
 * selects tools, and this activity is its host, keeping the bitmap and brightness mode for
 * enhancement in an EnhanceTask request. Brightness changes and returns from cropping hand the
 * request and the panel to EnhanceTask behind a progress dialog, which onEditFinished dismisses.
 * Finishing renders the paper from the panel, saves it as a timestamped PNG in the background and
 * returns its path. With no cached bitmap the screen closes at once.
 */
package com.nortator.academe.activity.document;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.intsig.scanner.ScannerEngine;
import com.nortator.academe.R;
import com.nortator.academe.achievement.GuideDocumentA4Dialog;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.StoragePaths;

public class DocumentActivity extends BaseActivity implements View.OnClickListener,
        DocumentEditorPanel.EditorHost {

    /**
     * Input shared by every enhancement run: saveBitmap and onActivityResult replace its bitmap
     * and applyBrightness sets its mode, so each run starts from the latest values.
     */
    private EnhanceTask.EnhanceRequest enhanceRequest;
    DocumentEditorPanel presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapCache cache = BitmapCache.getInstance();
        // With no cached bitmap there is nothing to edit; returning right after finish() stops the
        // rest of setup from running.
        if (null == cache.getBitmap()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_document_modify);
        findViewById(R.id.document_finish).setOnClickListener(this);
        findViewById(R.id.document_crop).setOnClickListener(this);
        findViewById(R.id.base_cancel).setOnClickListener(this);

        enhanceRequest = new EnhanceTask.EnhanceRequest();
        enhanceRequest.setBitmap(cache.getBitmap());

        presenter = new DocumentEditorPanel(this, this);
        // Scale defaults to 0.8 when the caller sends none.
        presenter.applyScale(getIntent().getFloatExtra("extra.nortator.Academe.Document.SCALE", 0.8f));
        // Default mode 1 opens the brightness tool unless the intent asks for another mode.
        applyMode(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            // Destroys the scanner engine thread context held by the panel; the null check covers
            // the early finish() in onCreate.
            ScannerEngine.destroyThreadContext(presenter.engineContext);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.document_crop == v.getId()) {
            LogUtils.trackEvent(this, "function_crop");

            // The panel gets null before cropping, and gets the new cached bitmap when the crop
            // returns.
            presenter.onEnhanced(null);
            // Request code 600 is matched in onActivityResult.
            startActivityForResult(new Intent(DocumentActivity.this, CropImageActivity.class), 600);
        } else if (R.id.document_finish == v.getId()) {
            LogUtils.trackEvent(this, "function_image_finish");
            saveDocumentImage(true);
        } else {
            finish();
        }
    }


    private void applyMode(int defaultMode) {
        // Mode 2 hides the brightness tool and opens the vertical paper tool, mode 0 opens the
        // same tool with brightness still shown, and any other value opens brightness through a
        // simulated click.
        int mode = getIntent().getIntExtra("extra.nortator.Academe.Document.MODE", defaultMode);
        if (2 == mode) {
            findViewById(R.id.document_bright).setVisibility(View.GONE);
            presenter.selectTool(findViewById(R.id.document_paper),
                    R.id.document_paper_vertical);
        } else if (mode == 0) {
            presenter.selectTool(findViewById(R.id.document_paper),
                    R.id.document_paper_vertical);
        } else {
            presenter.onClick(findViewById(R.id.document_bright));
        }
    }

    /**
     * renderPaper() runs on the calling thread while execute() builds its argument; only caching
     * and writing the file happen in the background.
     */
    protected void saveDocumentImage(boolean finish) {
        showDialog(new ProcessingDialog());
        final String path = StoragePaths.createTimestampPath("png");
        new AsyncTask<Bitmap, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Bitmap[] params) {
                // The bitmap is cached under its file path before it is written.
                BitmapCache.getInstance().put(path, params[0]);
                BitmapUtils.saveBitmap(params[0], path);
                // The result is always true, so onSaveFinished sets RESULT_OK whenever
                // doInBackground returns normally.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onSaveFinished(success);
            }

            protected void onSaveFinished(Boolean success) {
                dismissDialog();
                if (success) {
                    Intent intent = new Intent();
                    // Asks the media scanner to index the new file so other apps can find it.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
                            .parse("file://" + path)));
                    intent.putExtra("extra.nortator.Academe.PATH", path);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }.execute(presenter.renderPaper());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs whatever the result code is; after a cancelled crop the cache still holds the
        // earlier bitmap, which is then enhanced again.
        if (600 == requestCode) {
            presenter.onEnhanced(BitmapCache.getInstance().getBitmap());
            enhanceRequest.setBitmap(BitmapCache.getInstance().getBitmap());
            showDialog(new ProcessingDialog());
            EnhanceTask.start(enhanceRequest, presenter);
        }
    }

    @Override
    public void saveBitmap(Bitmap bitmap) {
        enhanceRequest.setBitmap(bitmap);
    }

    @Override
    public void applyBrightness(int mode) {
        // The mode stays on the request, so later runs, including the one after a crop, reuse it.
        enhanceRequest.mode = mode;
        showDialog(new ProcessingDialog());
        EnhanceTask.start(enhanceRequest, presenter);
    }

    @Override
    public void onEditFinished() {
        dismissDialog();
    }

    @Override
    public void resetPaper() {
        // The guide dialog appears only while the preference reports first use of the paper tool.
        if (PreferenceHelper.getInstance().isDocumentPaperFirst()) {
            showDialog(new GuideDocumentA4Dialog());
        }
    }

    @Override
    public Bitmap getEditBitmap() {
        // This is the request's bitmap, the latest one stored by saveBitmap or by the return from
        // cropping.
        return enhanceRequest.bitmap;
    }

}
