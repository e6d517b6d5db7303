/*
 * Variant of the capture preview used to replace a single image. The submit button and counter are
 * hidden, and every completed path returns one result to the caller and finishes instead of
 * collecting pages. In double mode the crop or chosen image goes through RectifyImageActivity
 * under request code 1000, and the halves in BitmapCache are then merged. In single mode a
 * captured bitmap is returned at once through BitmapCache with edge, scale and mode extras, and a
 * chosen image is returned in the chooser's own Intent with the mode added.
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

// 定制的重拍功能
public class RetakeFragment extends CapturePreviewFragment {
  @Override
  @NonNull
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);

    // 隐藏提交按钮和计数控件
    root.findViewById(R.id.capture_preview_submit).setVisibility(View.GONE);
    // Hides the submit button and counter, which only make sense when pages are collected.
    root.findViewById(R.id.capture_preview_count).setVisibility(View.GONE);
    return root;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Replaces the superclass handling completely, so codes 1000 and 1001 never add a page here.
    if (110 == requestCode && Activity.RESULT_OK == resultCode) {
      handleImageResult(data);
    } else if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
      finishWithStoredImage();
    }
  }

  @Override
  public void onPictureReady(Bitmap bitmap) {
    // 双边模式下裁切图片然后发送给RectifyImageActivity，否则直接返回
    CapturePreviewFrameLayout frameLayout = getFrameLayout();
    // Dismisses the processing dialog from the base class's take button. super.onPictureReady is
    // not called, so the base class's launch of RectifyImageActivity does not happen.
    dismissDialog();

    if (frameLayout.isDoubleModeVisible()) {
      BitmapCache bitmapCache = BitmapCache.getInstance();
      // Only the cropped half is cached, and the request code is 1000, so the merge runs in
      // finishWithStoredImage.
      bitmapCache.setBitmap(frameLayout.cropForDoublePreview(bitmap));
      Intent newIntent = new Intent(getActivity(), RectifyImageActivity.class);
      newIntent.putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(getEdgeView().getLiveEdgeQuad()));
      newIntent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
      startActivityForResult(newIntent, 1000);
    } else {
      Intent intent = new Intent();
      BitmapCache bitmapCache = BitmapCache.getInstance();
      // The full, uncropped bitmap is left in the shared cache, and the Intent carries only edge,
      // scale and mode.
      bitmapCache.setBitmap(bitmap);
      intent.putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(getEdgeView().getLiveEdgeQuad()));
      intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
      intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    }
  }

  private void handleImageResult(Intent data) {
    CapturePreviewFrameLayout frameLayout = getFrameLayout();
    if (frameLayout.isDoubleModeVisible()) {
      Intent newIntent = new Intent(getActivity(), RectifyImageActivity.class);
      newIntent.putExtra("extra.nortator.Academe.PATH", data.getStringExtra("extra.nortator.Academe.PATH"));
      newIntent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
      newIntent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());

      // 前往矫正界面
      startActivityForResult(newIntent, 1000);
    } else {
      // The chooser's Intent is reused, so its path extra reaches the caller with the mode added.
      data.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
      getActivity().setResult(Activity.RESULT_OK, data);
      getActivity().finish();
    }
  }

  private void finishWithStoredImage() {
    BitmapCache bitmapCache = BitmapCache.getInstance();
    // If merging yields null, the screen stays open and nothing is returned.
    Bitmap mergedBitmap = getFrameLayout().mergeDoubleBitmap(bitmapCache.getBitmap());
    if (mergedBitmap == null) {
      return;
    }

    CapturePreviewFrameLayout frameLayout = getFrameLayout();
    bitmapCache.setBitmap(mergedBitmap);
    Intent intent = new Intent();
    intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
    intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }
}
