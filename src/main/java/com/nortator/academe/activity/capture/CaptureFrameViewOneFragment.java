/*
 * Single-shot camera screen that returns one image path to the calling activity. A touch on the
 * layout focuses the camera and plays a focus indicator. The confirm button shows a progress
 * dialog and takes a picture, which onBitmapReady saves to a temporary file off the UI thread
 * before finishing with its path. Choosing an image instead passes the chooser's result straight
 * through.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.academe.dialog.DefaultProcessDialog;
import com.nortator.academe.widget.AnimationEndListener;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;
import com.nortator.base.camera.CameraFroyoFragment;

public class CaptureFrameViewOneFragment extends CameraFroyoFragment implements View.OnClickListener, View.OnTouchListener {

    private ImageView focusView;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_capture_take_one, container, false);
        parent.findViewById(R.id.base_cancel).setOnClickListener(this);
        parent.findViewById(R.id.base_ensure).setOnClickListener(this);
        parent.findViewById(R.id.base_image).setOnClickListener(this);
        parent.setOnTouchListener(this);
        focusView = (ImageView) parent.findViewById(R.id.capture_one_focus);
        View cameraView = super.onCreateView(inflater, parent, savedInstanceState);
        parent.addView(cameraView, 0);
        return parent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser's intent is returned unchanged, so the caller gets the same PATH extra as
        // for a captured photo; other results are ignored.
        if (110 == requestCode && Activity.RESULT_OK == resultCode) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Saving runs in doInBackground. The dialog dismissal and activity result happen in
        // onPostExecute on the UI thread, after the file is written.
        new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                return saveTempImage(params);
            }

            @Override
            protected void onPostExecute(String path) {
                finishWithImage(path);
            }

            protected String saveTempImage(Bitmap... bitmaps) {
                String path = StoragePaths.getFilePath("document_capture_temporary");
                BitmapUtils.saveBitmap(bitmaps[0], path);
                return path;
            }

            protected void finishWithImage(String path) {
                // Closes the progress dialog that onClick showed before the capture.
                dismissDialog();
                Intent intent = new Intent();
                intent.putExtra("extra.nortator.Academe.PATH", path);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }.execute(bitmap);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN focuses. It returns true when an existing animation is restarted, and
        // false when a new one is built or for any other action, so those events continue to the
        // view's own handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getCamera().focusAt(event);
            // Centers the indicator on the touch point: with a 60-pixel indicator, a touch at
            // (200, 400) gives a left margin of 170 and a top margin of 370.
            float x = event.getX() - (focusView.getWidth() / 2);
            float y = event.getY() - (focusView.getHeight() / 2);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
            params.setMargins((int) x, (int) y, 0, 0);
            focusView.setVisibility(View.VISIBLE);
            focusView.requestLayout();

            Animation animation = focusView.getAnimation();
            if (animation != null) {
                focusView.startAnimation(animation);
                return true;
            } else {
                animation = (Animation) focusView.getTag();
                if (animation != null) {
                    focusView.startAnimation(animation);
                    return true;
                } else {
                    // Built once and stored in the tag: shrinks from 1.5 times to normal size
                    // about its center over 600 ms, then hides the indicator.
                    animation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setInterpolator(new DecelerateInterpolator(1.5f));
                    animation.setDuration(600);
                    animation.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            focusView.setVisibility(View.INVISIBLE);
                        }
                    });
                    focusView.setTag(animation);
                    focusView.startAnimation(animation);
                }
            }
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        if (R.id.base_ensure == id) {
            // The dialog stays up until the saved path comes back in onPostExecute.
            showDialog(new DefaultProcessDialog());
            getCamera().takePicture(this, this);
        } else if (R.id.base_image == id) {
            startActivityForResult(new Intent(getActivity(), ChooseImageActivity.class), 110);
        } else if (R.id.base_cancel == id) {
            getActivity().onBackPressed();
        }
    }
}
