/*
 * Camera preview screen that collects document pages. Each preview frame may start a background
 * edge detection whose quad is drawn on edgeView. Taps focus the camera, and horizontal flings or
 * the picker switch the capture theme on frameLayout. A taken photo or a chosen image goes to the
 * rectify screen, with the bitmap carried in the BitmapCache singleton and scale and mode carried
 * in the intent. Request code 1001 is used when frameLayout shows double mode, and 1000 otherwise.
 * Page paths returned under 1000 are added to selectedPaths, and submitPaths hands the whole list
 * back to the calling activity as a JSON array.
 */
package com.nortator.academe.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;
import com.microsoft.office.officelens.photoprocess.PhotoProcessor;
import com.nortator.academe.R;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.activity.rectify.RectifyImageActivity;
import com.nortator.academe.dialog.DefaultConfirmDialog;
import com.nortator.academe.dialog.DefaultProcessDialog;
import com.nortator.academe.network.BitmapCache;
import com.nortator.academe.widget.AnimationEndListener;
import com.nortator.academe.widget.HorizontalPicker;
import com.nortator.base.util.LogUtils;
import com.nortator.base.camera.CameraFroyoFragment;
import com.nortator.base.fragment.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CaptureFrameViewFragment
        extends CameraFroyoFragment
        implements GestureDetector.OnGestureListener, View.OnClickListener, CapturePreviewFrameLayout.PreviewTipListener {
    private TextView countView;
    private ImageView submitButton;
    /**
     * Theme labels from the capture_theme_name array; an index here is also the picker position
     * and the mode passed to frameLayout.setCapturePreviewMode.
     */
    private String[] themeNames;
    private TextView tipView;
    private TextView nameView;
    private ImageView focusView;
    private HorizontalPicker picker;
    /**
     * Detection currently pending, or null; onPreviewFrame starts a new one only when this is null
     * or cancelled.
     */
    private EdgeDetectTask edgeTask;
    private PhotoProcessor processor;
    /**
     * Page paths returned by the rectify flow. Its size drives the count badge, and a non-empty
     * list makes leaving ask for confirmation.
     */
    private List<String> selectedPaths;
    private CapturePreviewFrameLayout frameLayout;
    private CapturePreviewLiveEdgeView edgeView;

    public CaptureFrameViewFragment() {
        super();
        // Created here rather than in onCreateView, so collected paths and the processor outlive a
        // rebuilt view for as long as the fragment instance lives.
        selectedPaths = new ArrayList<>();
        processor = new PhotoProcessor();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_capture_preview, container, false);
        edgeView = (CapturePreviewLiveEdgeView) layout.findViewById(R.id.capture_preview_edge);
        initViews(layout);
        bindButtons(layout);
        View cameraView = super.onCreateView(inflater, layout, savedInstanceState);
        // Index 0 puts the camera preview first in drawing order, beneath every overlay of the
        // inflated layout.
        layout.addView(cameraView, 0);
        return layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (R.id.capture_preview_chooser == id) {
            startActivityForResult(new Intent(getActivity(), ChooseImageActivity.class), 110);
        } else if (R.id.capture_preview_take == id) {
            showDialog(new DefaultProcessDialog());
            getCamera().takePicture(this, this);
        } else if (R.id.capture_preview_submit == id) {
            submitPaths();
        } else if (R.id.base_cancel == id) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Cancelling here stops a pending detection before the preview pauses. AsyncTask then
        // skips onPostExecute, so no stale quad is drawn, and the null lets the next frame start
        // afresh.
        if (edgeTask != null) {
            edgeTask.cancel(true);
            edgeTask = null;
        }
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // With no collected pages the activity closes at once; otherwise it closes only when the
        // confirmation dialog reports -8.
        if (selectedPaths.isEmpty()) {
            getActivity().finish();
        } else {
            DefaultConfirmDialog dialog = new DefaultConfirmDialog();
            dialog.setTitle(getString(R.string.image_capture_double_leave_title));
            dialog.setMessage(getString(R.string.image_capture_double_leave_message));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int result) {
                    if (-8 == result) {
                        getActivity().finish();
                    }
                }
            });
            showDialog(dialog);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An image from the chooser (request 110) is sent to the rectify screen by path, with the
        // current scale and mode. Double mode uses 1001 so its result is merged below; otherwise
        // 1000 brings back a finished page path.
        if (110 == requestCode && Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent(getActivity(), RectifyImageActivity.class);
            intent.putExtra("extra.nortator.Academe.PATH", data.getStringExtra("extra.nortator.Academe.PATH"));
            intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
            intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
            if (frameLayout.isDoubleModeVisible()) {
                startActivityForResult(intent, 1001);
            } else {
                startActivityForResult(intent, 1000);
            }
        } else if ((1000 == requestCode) && (Activity.RESULT_OK == resultCode) && (data != null)) {
            // addPath ignores a null or empty path, so a result without one adds nothing.
            addPath(data.getStringExtra("extra.nortator.Academe.PATH"));
        } else if ((1001 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            // The image travels in BitmapCache rather than in the intent. The cropped bitmap
            // replaces the cached one before the next screen starts. A null crop ends the flow
            // without starting anything.
            BitmapCache cache = BitmapCache.getInstance();
            Bitmap cropped = frameLayout.mergeDoubleBitmap(cache.getBitmap());
            if (cropped != null) {
                cache.setBitmap(cropped);
                Intent intent = new Intent(getActivity(), DocumentActivity.class);
                intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
                intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
                startActivityForResult(intent, 1000);
            }
        }
    }

    @Override
    public void onCameraError(Exception e) {
        super.onCameraError(e);
        if (LogUtils.isEnabled()) {
            return;
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        super.onBitmapReady(bitmap);
        BitmapCache cache = BitmapCache.getInstance();
        // The corrected photo is stored in BitmapCache. The intent carries only the last live
        // edge quad as JSON, plus scale and mode for the current theme.
        cache.setBitmap(frameLayout.cropForDoublePreview(bitmap));
        Intent intent = new Intent(getActivity(), RectifyImageActivity.class);
        intent.putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(edgeView.getLiveEdgeQuad()));
        intent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
        intent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
        // As with chosen images, double mode uses 1001 so the result goes through
        // mergeDoubleBitmap in onActivityResult.
        if (frameLayout.isDoubleModeVisible()) {
            startActivityForResult(intent, 1001);
        } else {
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // When frameLayout disallows capture, any pending detection is cancelled and a drawn quad
        // is removed; the quad is checked first so clear runs only when there is something to
        // clear.
        if (!frameLayout.isCaptureAllowed()) {
            if (edgeTask != null && !edgeTask.isCancelled()) {
                edgeTask.cancel(true);
                edgeTask = null;
            }
            if (edgeView.getLiveEdgeQuad() != null) {
                edgeView.clear();
            }
        } else if ((edgeTask == null) || (edgeTask.isCancelled())) {
            edgeTask = new EdgeDetectTask(data, camera) {
                @Override
                void onEdgeResult(LiveEdgeQuad edge, Camera.Size size) {
                    edgeView.updateQuad(edge, size);
                    edgeTask = null;
                }
            };
            edgeTask.execute(processor);
        }
    }

    @Override
    public void showTip(String name) {
        nameView.setText(name);
    }

    /**
     * Both getters serve subclasses and return null until onCreateView has run.
     */
    public CapturePreviewLiveEdgeView getEdgeView() {
        return edgeView;
    }

    public CapturePreviewFrameLayout getFrameLayout() {
        return frameLayout;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
        // Only a mostly horizontal fling faster than 100 pixels per second changes the theme, by
        // one position within 0 to 2. Example: at position 1, a leftward fling (negative
        // velocityX) moves straight to 2 through selectTheme. A rightward one goes to 0 through
        // onThemeSelected, which first asks for confirmation when frameLayout holds a double
        // capture.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (Math.abs(velocityX) > 100) {
                int position = picker.getSelectedItem();
                if ((velocityX < 0) && (position < 2)) {
                    picker.setSelectedItem(position + 1);
                    selectTheme(position + 1);
                }
                if ((velocityX > 0) && (position > 0)) {
                    onThemeSelected(position - 1);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps that the paper overlay takes (dispatchPaperTouch) do not focus.
        if (!frameLayout.dispatchPaperTouch(e)) {
            getCamera().focusAt(e);
            // The indicator is centered on the touch point through its top-left margins; a tap at
            // (300, 500) with an 80 by 80 indicator gives margins 260 and 460.
            float x = e.getX() - (focusView.getWidth() / 2);
            float y = e.getY() - (focusView.getHeight() / 2);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
            params.setMargins((int) x, (int) y, 0, 0);
            focusView.setVisibility(View.VISIBLE);
            focusView.requestLayout();
            // A running animation is restarted; otherwise the one kept in the view's tag is
            // reused, so the scale animation below is built only once.
            Animation animation = focusView.getAnimation();
            if (animation != null) {
                focusView.startAnimation(animation);
            } else {
                animation = (Animation) focusView.getTag();
                if (animation != null) {
                    focusView.startAnimation(animation);
                } else {
                    // Shrinks from 1.5 times to normal size about the view's center over 600 ms,
                    // then hides the indicator.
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
        return true;
    }

    public void submitPaths() {
        Intent intent = new Intent();
        // The list becomes a JSON array string under the PATH extra; an empty list still yields an
        // array.
        intent.putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(selectedPaths));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.capture_preview_chooser).setOnClickListener(this);
        view.findViewById(R.id.capture_preview_take).setOnClickListener(this);
        view.findViewById(R.id.base_cancel).setOnClickListener(this);
        submitButton = (ImageView) view.findViewById(R.id.capture_preview_submit);
        submitButton.setOnClickListener(this);
        // countView's visibility and text are changed only by updateCount, which first runs when
        // addPath accepts a path.
        countView = (TextView) view.findViewById(R.id.capture_preview_count);
    }

    private void initViews(View view) {
        frameLayout = (CapturePreviewFrameLayout) view.findViewById(R.id.capture_preview_frame);
        frameLayout.setGestureDetector(new GestureDetector(getActivity(), this));
        frameLayout.setPreviewTipListener(this);
        picker = (HorizontalPicker) view.findViewById(R.id.capture_preview_picker);
        themeNames = getResources().getStringArray(R.array.capture_theme_name);
        picker.setValues(themeNames);
        // Item 1 is selected before the listeners are attached, so this initial choice calls
        // neither onThemeSelected nor selectTheme, and frameLayout keeps its own starting mode.
        picker.setSelectedItem(1);
        // Selecting and clicking an item both go through onThemeSelected, so either can be held
        // back by the confirmation dialog.
        picker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                onThemeSelected(position);
            }
        });
        picker.setOnItemClickedListener(new HorizontalPicker.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                onThemeSelected(position);
            }
        });
        nameView = (TextView) view.findViewById(R.id.capture_preview_name);
        focusView = (ImageView) view.findViewById(R.id.capture_preview_focus);
        tipView = (TextView) view.findViewById(R.id.capture_preview_tip);
    }

    private void onThemeSelected(final int index) {
        // Switching while frameLayout holds a double capture needs confirmation, reusing the leave
        // strings. The switch happens only when the dialog reports -8, and any other result keeps
        // the current theme.
        if (!frameLayout.hasDoubleCapture()) {
            selectTheme(index);
        } else {
            DefaultConfirmDialog dialog = new DefaultConfirmDialog();
            dialog.setTitle(getString(R.string.image_capture_double_leave_title));
            dialog.setMessage(getString(R.string.image_capture_double_leave_message));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int result) {
                    if (-8 == result) {
                        selectTheme(index);
                    }
                }
            });
            showDialog(dialog);
        }
    }

    private void selectTheme(int index) {
        // Keeps the picker, frameLayout's mode and the tip text in step; index must be a valid
        // position in themeNames.
        picker.setSelectedItem(index);
        frameLayout.setCapturePreviewMode(index);
        tipView.setText(themeNames[index]);
        tipView.setVisibility(View.VISIBLE);
        Animation animation = tipView.getAnimation();
        if (animation != null) {
            tipView.startAnimation(animation);
        } else {
            animation = (Animation) tipView.getTag();
            if (animation != null) {
                tipView.startAnimation(animation);
            } else {
                // Fully visible for 800 ms, then fades out over 1200 ms and is set GONE, so a tip
                // lasts about 2 seconds. The animation is stored in the tag and reused.
                animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setStartOffset(800);
                animation.setDuration(1200);
                animation.setInterpolator(new DecelerateInterpolator(1.5f));
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tipView.setVisibility(View.GONE);
                    }
                });
                tipView.setTag(animation);
                tipView.startAnimation(animation);
            }
        }
    }

    public void addPath(String path) {
        // Null or empty paths are ignored. After a page is added, frameLayout's double bitmaps are
        // cleared before the next capture.
        if (!TextUtils.isEmpty(path)) {
            selectedPaths.add(path);
            updateCount(selectedPaths.size());
            frameLayout.clearDoubleBitmaps();
        }
    }

    private void updateCount(int count) {
        // Submit is enabled only while at least one path is collected, and the badge is shown from
        // the first added page on.
        submitButton.setEnabled(count > 0);
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.valueOf(count));
    }

    // Finds the document edges of a preview frame off the UI thread.
    private static class EdgeDetectTask extends AsyncTask<PhotoProcessor, Void, LiveEdgeQuad> {

        private Camera.Size previewSize;
        private byte[] frameData;

        EdgeDetectTask(byte[] data, Camera camera) {
            // The preview size is read once when the task is created, so doInBackground never
            // calls into Camera; the frame bytes are kept by reference.
            previewSize = camera.getParameters().getPreviewSize();
            frameData = data;
        }

        @Override
        protected LiveEdgeQuad doInBackground(PhotoProcessor... processors) {
            return detectEdges(processors);
        }

        @Override
        protected void onPostExecute(LiveEdgeQuad liveEdgeQuad) {
            onEdgeDetected(liveEdgeQuad);
        }

        protected LiveEdgeQuad detectEdges(PhotoProcessor... processors) {
            // Only the first processor passed to execute is used; onPreviewFrame passes the
            // fragment's one shared instance.
            PhotoProcessor processor = processors[0];
            return processor.getLiveEdgeQuad(frameData, previewSize.width, previewSize.height);
        }

        protected void onEdgeDetected(LiveEdgeQuad edge) {
            onEdgeResult(edge, previewSize);
        }

        /**
         * Empty hook; the instance created in onPreviewFrame overrides it to draw the result.
         */
        void onEdgeResult(LiveEdgeQuad edge, Camera.Size size) {

        }
    }
}
