/*
 * Camera screen that hands exactly one image back to the calling activity and then finishes. A
 * touch on the root layout focuses the camera and plays a focus indicator at the touch point. The
 * ensure button shows a processing dialog and takes a picture; the bitmap arrives in
 * onPictureReady, is written to a file on a background thread, and its path is returned. The image
 * button launches ChooseImageActivity with request code 110, and that activity's result Intent is
 * passed through unchanged.
 */
package com.nortator.academe.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortator.academe.R;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.widget.AnimationEndListener;
import com.nortator.base.camera.CameraFragment;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;

/**
 * 单张拍摄，拍照或选图后直接返回结果
 */
public class CaptureOneFragment extends CameraFragment implements View.OnClickListener, View.OnTouchListener {
  /**
   * Focus indicator that is moved to each touch point; it stays hidden except while its scale
   * animation plays.
   */
  private ImageView focusView;

  @Override
  @NonNull
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_capture_take_one, container, false);
    root.findViewById(R.id.base_cancel).setOnClickListener(this);
    root.findViewById(R.id.base_ensure).setOnClickListener(this);
    root.findViewById(R.id.base_image).setOnClickListener(this);
    root.setOnTouchListener(this);
    focusView = (ImageView) root.findViewById(R.id.capture_one_focus);
    // Index 0 makes the superclass camera view the first child, so the inflated buttons and
    // indicator are drawn above it.
    root.addView(super.onCreateView(inflater, root, savedInstanceState), 0);
    return root;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code or a cancelled chooser is ignored and the screen stays open.
    if (110 == requestCode && Activity.RESULT_OK == resultCode) {
      getActivity().setResult(Activity.RESULT_OK, data);
      getActivity().finish();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      getCameraManager().focusAt(event);
      // Centres the indicator on the finger: a touch at (300, 400) with an 80x80 indicator gives
      // margins 260 and 360.
      float margin_left = event.getX() - focusView.getWidth() / 2;
      float margin_top = event.getY() - focusView.getHeight() / 2;
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
      layoutParams.setMargins((int) margin_left, (int) margin_top, 0, 0);
      focusView.setVisibility(View.VISIBLE);
      focusView.requestLayout();
      // Reuses an animation in this order: one still attached to the view, then the one cached in
      // the tag, and only otherwise builds a new one.
      Animation animation = focusView.getAnimation();
      if (animation != null) {
        focusView.startAnimation(animation);
        return true;
      } else {
        Animation tag = (Animation) focusView.getTag();
        if (tag != null) {
          focusView.startAnimation(tag);
          return true;
        } else {
          // Shrinks from 1.5x to normal size around the indicator's centre over 600 ms, then the
          // end listener hides it again.
          ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f,
              1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
              Animation.RELATIVE_TO_SELF, 0.5f);
          scaleAnimation.setInterpolator(new DecelerateInterpolator(
              1.5f));
          scaleAnimation.setDuration(600);
          scaleAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
              focusView.setVisibility(View.INVISIBLE);
            }
          });
          focusView.setTag(scaleAnimation);
          focusView.startAnimation(scaleAnimation);
        }
      }
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (R.id.base_ensure == id) {
      // The dialog stays up until onSaved dismisses it after the file is written.
      showDialog(new ProcessingDialog());
      getCameraManager().takePicture(this, this);
    } else if (R.id.base_image == id) {
      startActivityForResult(new Intent(getActivity(), ChooseImageActivity.class), 110);
    } else if (R.id.base_cancel == id) {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void onPictureReady(Bitmap bitmap) {
    // 将图片保存到文件
    new AsyncTask() {

      @Override
      protected Object doInBackground(Object[] params) {
        // Receives the single-element array passed to execute, so params[0] is the captured
        // bitmap.
        return saveToFile((Bitmap[]) params);
      }

      @Override
      protected void onPostExecute(Object o) {
        onSaved((String) o);
      }

      protected String saveToFile(Bitmap... params) {
        String filePath = StoragePaths.getFilePath("document_capture_temporary");
        BitmapUtils.saveBitmap(params[0], filePath);
        return filePath;
      }

      // Called from onPostExecute on the main thread, so it can dismiss the dialog and finish the
      // activity with the path extra.
      protected void onSaved(String path) {
        dismissDialog();
        Intent data = new Intent();
        data.putExtra("extra.nortator.Academe.PATH", path);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
      }
    }.execute(new Bitmap[]{bitmap});
  }
}
