/*
 * Lets the user adjust a document's border on RectifyEditorView, then runs PerspectiveTask on the
 * chosen points and passes the result on. A processing dialog covers both the load and each
 * correction. The editor's listener callbacks dismiss the first dialog, and onRectified dismisses
 * the second. The corrected bitmap goes into BitmapCache. Then either this screen returns at once,
 * or DocumentActivity is opened with request 600, whose OK result is forwarded to this screen's
 * caller. A scanner thread context is taken in onCreate and released in onDestroy.
 */
package com.nortator.academe.activity.rectify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.intsig.scanner.ScannerEngine;
import com.nortator.academe.R;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.nortator.scanner.BorderDetector;

import java.util.List;

public class RectifyActivity extends BaseActivity implements View.OnClickListener, PreviewLoadTask.RectifyListener {

    private int threadContext = 0;
    /**
     * True from startRectify until onRectified runs, so further confirm taps during a correction
     * start no second task.
     */
    private boolean processing = false;
    private RectifyEditorView editorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_rectify);

        threadContext = BorderDetector.loadLibraries();

        ProcessingDialog loadingDialog = new ProcessingDialog();
        loadingDialog.setMessage(getString(R.string.document_processing_sync));
        // This dialog stays up until onRectifyLoaded or onRectifyFailed dismisses it.
        showDialog(loadingDialog);

        RectifyEditorTipView tipView = (RectifyEditorTipView) findViewById(R.id.base_tip);
        editorView = (RectifyEditorView) findViewById(R.id.base_display);
        editorView.setRectifyListener(this);
        editorView.setDocument(getIntent().getStringExtra("extra.nortator.Academe.PATH"));
        editorView.setEditorTipCallback(new EditorTipCallback(tipView));

        findViewById(R.id.base_right).setOnClickListener(this);
        findViewById(R.id.base_left).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScannerEngine.destroyThreadContext(threadContext);
    }

    @Override
    public void onPreviewShown() {
        ImageView scanningView = (ImageView) findViewById(R.id.base_content);
        if (scanningView != null) {
            scanningView.setBackgroundResource(R.drawable.bitmap_scanning_nest);
        }
    }

    @Override
    public void onRectifyFailed() {
        showToast(R.string.image_select_miss);
        dismissDialog();
        finish();
    }

    @Override
    public void onRectifyLoaded() {
        // Removing the scanning view from its parent makes later lookups return null, which
        // onPreviewShown already tolerates.
        ImageView scanningView = (ImageView) findViewById(R.id.base_content);
        if (scanningView != null) {
            ViewGroup parent = (ViewGroup) scanningView.getParent();
            parent.removeView(scanningView);
        }
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Only base_left leaves; every other view given this listener, here base_right, starts a
        // correction.
        if (v.getId() == R.id.base_left) {
            finish();
        } else {
            if (!processing) {
                startRectify();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 600 is the request code used when onRectified opens DocumentActivity, and only its OK
        // result is forwarded with its data. Any other result, including a cancel, keeps this
        // screen open and calls editorView.save().
        if (600 == requestCode
                && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            editorView.save();
        }
    }

    /**
     * Runs from the task's onPostExecute on the main thread. A null bitmap only dismisses the
     * dialog and clears processing, leaving the user on the editor.
     */
    private void onRectified(Bitmap bitmap) {
        dismissDialog();
        processing = false;
        if (bitmap != null) {
            // The bitmap is handed over through BitmapCache, not through intent extras.
            BitmapCache.getInstance().setBitmap(bitmap);
            // Mode 2 returns OK with no intent data; the bitmap is left only in BitmapCache.
            if (getIntent().getIntExtra("extra.nortator.Academe.MODE", 0) == 2) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (getIntent().getBooleanExtra("rectify_speedy_mode", false)) {
                Intent intent = new Intent(RectifyActivity.this, DocumentActivity.class);
                intent.putExtra("extra.nortator.Academe.Document.MODE", getIntent().getIntExtra("extra.nortator.Academe.MODE", 1));
                intent.putExtra("extra.nortator.Academe.Document.SCALE", getIntent().getFloatExtra("extra.nortator.Academe.SCALE", 0F));
                startActivityForResult(intent, 600);
                editorView.reset();
            } else {
                Intent intent = new Intent(RectifyActivity.this, DocumentActivity.class);
                intent.putExtra("extra.nortator.Academe.Document.MODE", getIntent().getIntExtra("extra.nortator.Academe.MODE", 1));
                intent.putExtra("extra.nortator.Academe.Document.SCALE", getIntent().getFloatExtra("extra.nortator.Academe.SCALE", 0F));
                startActivityForResult(intent, 600);
                editorView.reset();
            }
        }
    }

    private void startRectify() {
        // Null points start nothing: no dialog is shown and processing stays false.
        List points = editorView.getPoints();
        if (points != null) {
            processing = true;
            showDialog(new ProcessingDialog());
            PerspectiveTask task = new PerspectiveTask(points) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    onRectified(bitmap);
                }
            };
            task.execute(editorView.getBitmap());
        }
    }

}
