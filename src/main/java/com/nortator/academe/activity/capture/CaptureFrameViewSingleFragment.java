/*
 * Returns a single page to the calling activity instead of collecting paths, so the submit button
 * and counter are hidden. Bitmaps pass through the BitmapCache singleton. The result intent always
 * carries the mode and, depending on the route, the edge quad, the scale or the chosen image path.
 * In double mode every image, taken or chosen, first goes through the rectify screen with request
 * 1000 and is merged in finishWithBitmap; otherwise the activity finishes at once.
 */
package com.nortator.academe.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.nortator.academe.R;
import com.nortator.academe.activity.rectify.RectifyImageActivity;
import com.nortator.academe.network.BitmapCache;

public class CaptureFrameViewSingleFragment extends CaptureFrameViewFragment {

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.capture_preview_submit).setVisibility(View.GONE);
        view.findViewById(R.id.capture_preview_count).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the parent's routing: request 1001 is not used here, and a rectify result under
        // 1000 is merged instead of being added as a path.
        if (110 == requestCode && Activity.RESULT_OK == resultCode) {
            handleResult(data);
        } else if ((1000 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            finishWithBitmap();
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The parent's onBitmapReady is not called, and the progress dialog is dismissed here.
        CapturePreviewFrameLayout frameLayout = getFrameLayout();
        dismissDialog();
        if (frameLayout.isDoubleModeVisible()) {
            BitmapCache cache = BitmapCache.getInstance();
            // Double mode keeps only the crop in the cache and sends edge and mode, without scale,
            // to the rectify screen.
            cache.setBitmap(frameLayout.cropForDoublePreview(bitmap));
            Intent intent = new Intent(getActivity(), RectifyImageActivity.class);
            intent.putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(getEdgeView().getLiveEdgeQuad()));
            intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent();
            BitmapCache cache = BitmapCache.getInstance();
            // Otherwise the full bitmap is cached and returned with the last live edge quad, scale
            // and mode, with no rectify step.
            cache.setBitmap(bitmap);
            intent.putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(getEdgeView().getLiveEdgeQuad()));
            intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
            intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void handleResult(Intent data) {
        CapturePreviewFrameLayout frameLayout = getFrameLayout();
        if (frameLayout.isDoubleModeVisible()) {
            Intent intent = new Intent(getActivity(), RectifyImageActivity.class);
            intent.putExtra("extra.nortator.Academe.PATH", data.getStringExtra("extra.nortator.Academe.PATH"));
            intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
            intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
            startActivityForResult(intent, 1000);
        } else {
            // Reuses the chooser's intent, so its PATH extra is returned with the mode added.
            data.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void finishWithBitmap() {
        BitmapCache cache = BitmapCache.getInstance();
        Bitmap cropped = getFrameLayout().mergeDoubleBitmap(cache.getBitmap());
        // A null merge leaves the activity open with no result set.
        if (cropped != null) {
            CapturePreviewFrameLayout frameLayout = getFrameLayout();
            cache.setBitmap(cropped);
            Intent intent = new Intent();
            intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
            intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
