/*
 * Multi-page document capture screen. Each camera preview frame can start one edge detection task
 * at a time, and the detected quad is drawn on the edge view. Captured or chosen images go to
 * RectifyImageActivity. Its result is handled under request code 1000, which adds a path to
 * imagePaths, or 1001, which merges the two halves of a double capture from the shared BitmapCache
 * and sends the merged bitmap to DocumentActivity, whose result comes back under 1000. Submit
 * returns every collected path as a JSON array. The picker, flings and taps switch the capture
 * mode, and a confirmation is asked for while a double capture is in progress.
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
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;
import com.microsoft.office.officelens.photoprocess.PhotoProcessor;
import com.nortator.academe.R;
import com.nortator.academe.achievement.DefaultConfirmDialog;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.activity.rectify.RectifyImageActivity;
import com.nortator.academe.network.BitmapCache;
import com.nortator.academe.widget.AnimationEndListener;
import com.nortator.academe.widget.HorizontalPicker;
import com.nortator.base.camera.CameraFragment;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照界面的公共Fragment，完成两个操作：（1）预览子类的文档边界；（2）操作主题背景变化。
 */
public class CapturePreviewFragment extends CameraFragment implements GestureDetector.OnGestureListener,
    View.OnClickListener, CapturePreviewFrameLayout.PreviewTipListener {
  // 已添加的图片路径
  private List<String> imagePaths = new ArrayList<>();

  // 提交按钮
  private ImageView submitButton;
  /**
   * Shows the number of collected paths; it is made visible by the first call to updateCount.
   */
  private TextView countView;

  // 拍照预览界面控件
  private CapturePreviewFrameLayout frameLayout;
  private HorizontalPicker picker;
  private TextView nameView;
  private TextView tipView;
  private ImageView focusView;
  private CapturePreviewLiveEdgeView edgeView;
  /**
   * Labels from the capture_theme_name array, indexed by the same mode number as the picker.
   */
  private String[] themeNames;

  // 边界查找异步任务
  private PhotoProcessor processor = new PhotoProcessor();
  /**
   * Non-null while a detection is in flight, and this gates onPreviewFrame to one task at a time.
   * It is set back to null when a result arrives, on pause, and when capture is not allowed.
   */
  private EdgeDetectTask edgeTask;

  @Override
  @NonNull
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_capture_preview, container, false);
    // Looked up before initCaptureViews and bindPreviewViews run, together with every other
    // overlay view.
    edgeView = (CapturePreviewLiveEdgeView) root.findViewById(R.id.capture_preview_edge);

    // 初始化拍照预览区域和模式选择器
    initCaptureViews(root);

    // 赋值提交按钮、计数控件
    bindPreviewViews(root);
    // The camera view is inserted at index 0 so all overlay controls are drawn above the preview.
    root.addView(super.onCreateView(inflater, root, savedInstanceState), 0);
    return root;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (R.id.capture_preview_chooser == id) {
      // The result is handled under request code 110 in onActivityResult.
      startActivityForResult(new Intent(getActivity(), ChooseImageActivity.class), 110);
    } else if (R.id.capture_preview_take == id) {
      showDialog(new ProcessingDialog());
      // The captured bitmap is delivered to onPictureReady.
      getCameraManager().takePicture(this, this);
    } else if (R.id.capture_preview_submit == id) {
      submitPaths();
    } else if (R.id.base_cancel == id) {
      onBackPressed();
    }
  }

  @Override
  public void onPause() {
    // Cancelling stops a pending result from reaching the edge view after pause. Clearing the
    // field lets the first frame after resume start a new task.
    if (edgeTask != null) {
      edgeTask.cancel(true);
      edgeTask = null;
    }
    super.onPause();
  }

  @Override
  public boolean onBackPressed() {
    // With nothing collected the activity finishes at once. Otherwise it finishes only if the
    // confirmation dialog reports result code -8, so collected paths are not lost by accident.
    // Both paths return false.
    if (imagePaths.isEmpty()) {
      getActivity().finish();
      return false;
    }

    DefaultConfirmDialog confirmDialog = new DefaultConfirmDialog();
    confirmDialog.setTitle(getString(R.string.image_capture_double_leave_title));
    confirmDialog.setMessage(getString(R.string.image_capture_double_leave_message));
    confirmDialog.setListener(new ResultCallback() {
      @Override
      public void onResult(int resultCode) {
        if (-8 == resultCode) {
          getActivity().finish();
        }
      }
    });
    showDialog(confirmDialog);
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (110 == requestCode && Activity.RESULT_OK == resultCode) {
      Intent newIntent = new Intent(getActivity(), RectifyImageActivity.class);
      // The chosen image's path is forwarded along with the current scale and mode.
      newIntent.putExtra("extra.nortator.Academe.PATH", intent.getStringExtra("extra.nortator.Academe.PATH"));
      newIntent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
      newIntent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());

      // 前往矫正界面
      if (frameLayout.isDoubleModeVisible()) {
        startActivityForResult(newIntent, 1001);
      } else {
        startActivityForResult(newIntent, 1000);
      }
    }

    // 已经确认添加了一张新的图片
    else if (1000 == requestCode && Activity.RESULT_OK == resultCode
        && intent != null) {
      // addImagePath ignores a null or empty path, so a result without the path extra changes
      // nothing.
      addImagePath(intent.getStringExtra("extra.nortator.Academe.PATH"));
    }

    // 完成双边拍照，将图片合并
    else if (1001 == requestCode && Activity.RESULT_OK == resultCode) {
      BitmapCache bitmapCache = BitmapCache.getInstance();
      // BitmapCache holds the rectified half. If merging yields null, nothing happens and the
      // screen stays as it is.
      Bitmap mergedBitmap = frameLayout.mergeDoubleBitmap(bitmapCache.getBitmap());
      if (mergedBitmap == null) {
        return;
      }

      bitmapCache.setBitmap(mergedBitmap);
      Intent newIntent = new Intent(getActivity(), DocumentActivity.class);
      newIntent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
      newIntent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());
      // Uses request code 1000, so the path DocumentActivity returns goes through addImagePath
      // like a single capture.
      startActivityForResult(newIntent, 1000);
    }
  }

  @Override
  public void onCameraError(Exception e) {
    super.onCameraError(e);
    if (LogUtils.isEnabled()) {
    }
  }

  @Override
  public void onPictureReady(Bitmap bitmap) {
    // The superclass handles the bitmap first, then a cropped copy is passed on through the
    // BitmapCache singleton rather than in the Intent.
    super.onPictureReady(bitmap);

    BitmapCache bitmapCache = BitmapCache.getInstance();
    bitmapCache.setBitmap(frameLayout.cropForDoublePreview(bitmap));
    Intent newIntent = new Intent(getActivity(), RectifyImageActivity.class);
    // The last quad drawn by the edge view is sent as JSON together with the bitmap.
    newIntent.putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(edgeView.getLiveEdgeQuad()));
    newIntent.putExtra("extra.nortator.Academe.Document.SCALE", frameLayout.getCurrentCaptureScale());
    newIntent.putExtra("extra.nortator.Academe.Document.MODE", frameLayout.getCurrentCaptureMode());

    // 前往矫正界面
    if (frameLayout.isDoubleModeVisible()) {
      startActivityForResult(newIntent, 1001);
    } else {
      startActivityForResult(newIntent, 1000);
    }
  }

  /**
   * 为按钮设置点击事件并绑定计数控件
   *
   * @param parent 根视图
   */
  private void bindPreviewViews(View parent) {
    parent.findViewById(R.id.capture_preview_chooser).setOnClickListener(this);
    parent.findViewById(R.id.capture_preview_take).setOnClickListener(this);
    parent.findViewById(R.id.base_cancel).setOnClickListener(this);

    submitButton = (ImageView) parent.findViewById(R.id.capture_preview_submit);
    submitButton.setOnClickListener(this);
    countView = (TextView) parent.findViewById(R.id.capture_preview_count);
  }

  //-----------------------------------------文档确认提交-----------------------------------------//
  public void submitPaths() {
    // 以JSON形式返回全部图片路径
    Intent intent = new Intent();
    // All paths are returned as one JSON string, for example ["a.jpg","b.jpg"], and the caller
    // must parse it.
    intent.putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(imagePaths));
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }

  /**
   * 添加一张图片对应的路径
   *
   * @param path 图片路径
   */
  public void addImagePath(String path) {
    // 检查并更新UI
    if (!TextUtils.isEmpty(path)) {
      // Paths are appended in capture order and duplicates are kept. The double-capture bitmaps
      // are cleared so the next double capture starts fresh.
      imagePaths.add(path);
      updateCount(imagePaths.size());
      frameLayout.clearDoubleBitmaps();
    }
  }

  /**
   * 更新当前图片数量
   *
   * @param count 当前图片数量
   */
  private void updateCount(int count) {
    // The submit button is enabled only once at least one path exists.
    submitButton.setEnabled(count > 0);
    countView.setVisibility(View.VISIBLE);
    countView.setText(String.valueOf(count));
  }

  //-----------------------------------------边界查找控制-----------------------------------------//
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // While the frame layout disallows capture, detection stops and any quad already drawn is
    // erased.
    if (!frameLayout.isCaptureAllowed()) {
      if (edgeTask != null && !edgeTask.isCancelled()) {
        edgeTask.cancel(true);
        edgeTask = null;
      }

      // 清理画布内容
      if (edgeView.getLiveEdgeQuad() != null) {
        edgeView.clear();
      }
    }

    // 启动异步任务
    else if (edgeTask == null) {
      edgeTask = new EdgeDetectTask(data, camera) {

        @Override
        protected void onPostExecute(Object o) {
          onEdgeDetected((LiveEdgeQuad) o);
        }

        protected void onEdgeDetected(LiveEdgeQuad liveEdgeQuad) {
          // Uses the preview size stored in this task, so the quad is scaled against the size of
          // the frame it came from.
          edgeView.updateQuad(liveEdgeQuad, getPreviewSize());
          // Clearing the field reopens the gate for the next preview frame.
          edgeTask = null;
        }
      };
      edgeTask.execute(new PhotoProcessor[]{processor});
    }
  }

  /**
   * A static nested task that holds only the frame bytes and size. The anonymous subclass in
   * onPreviewFrame supplies the UI callback.
   */
  private static class EdgeDetectTask extends AsyncTask {
    private Camera.Size previewSize;
    private byte[] frameData;

    @Override
    protected Object doInBackground(Object[] params) {
      return detectEdges((PhotoProcessor[]) params);
    }

    EdgeDetectTask(byte[] frameData, Camera camera) {
      // The preview size is read once when the task is built, so detectEdges uses the size that
      // matches this frame.
      previewSize = camera.getParameters().getPreviewSize();
      this.frameData = frameData;
    }

    protected LiveEdgeQuad detectEdges(PhotoProcessor... processors) {
      return processors[0].getLiveEdgeQuad(frameData, previewSize.width, previewSize.height);
    }

    Camera.Size getPreviewSize() {
      return previewSize;
    }
  }

  @Override
  public void showTip(String tip) {
    // The tip text goes to nameView, not tipView, which applyCaptureMode uses for mode labels.
    nameView.setText(tip);
  }

  public CapturePreviewLiveEdgeView getEdgeView() {
    return edgeView;
  }

  //-------------------------------------CapturePrivew对应的初始化和控制逻辑-------------------------------//
  /**
   * 初始化拍摄预览区域、模式选择器及相关控件
   *
   * @param root 根视图
   */
  private void initCaptureViews(View root) {
    // 为拍摄预览区域设置手势
    frameLayout = (CapturePreviewFrameLayout) root.findViewById(R.id.capture_preview_frame);
    // The frame layout's gestures are routed to this fragment's OnGestureListener methods below.
    frameLayout.setGestureDetector(new GestureDetector(getActivity(), this));
    frameLayout.setPreviewTipListener(this);

    // 为选择器设置选择回调函数
    picker = (HorizontalPicker) root.findViewById(R.id.capture_preview_picker);
    themeNames = getResources().getStringArray(R.array.capture_theme_name);
    picker.setValues(themeNames);
    // Index 1 is selected without calling applyCaptureMode, so no tip is shown and the frame
    // layout's mode is not set here.
    picker.setSelectedItem(1);
    picker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int index) {
        requestModeChange(index);
      }
    });
    picker.setOnItemClickedListener(new HorizontalPicker.OnItemClickedListener() {
      @Override
      public void onItemClicked(int index) {
        requestModeChange(index);
      }
    });

    nameView = (TextView) root.findViewById(R.id.capture_preview_name);
    focusView = (ImageView) root.findViewById(R.id.capture_preview_focus);
    tipView = (TextView) root.findViewById(R.id.capture_preview_tip);
  }

  public CapturePreviewFrameLayout getFrameLayout() {
    return frameLayout;
  }

  /**
   * 请求切换拍摄模式，已有双边拍摄内容时先弹出确认对话框
   *
   * @param mode 拍摄模式
   */
  private void requestModeChange(final int mode) {
    // Without a double capture in progress, the mode changes at once. Otherwise it changes only if
    // the dialog returns -8.
    if (!frameLayout.hasDoubleCapture()) {
      applyCaptureMode(mode);
      return;
    }

    // 拉起对话框
    DefaultConfirmDialog confirmDialog = new DefaultConfirmDialog();
    confirmDialog.setTitle(getString(R.string.image_capture_double_leave_title));
    confirmDialog.setMessage(getString(R.string.image_capture_double_leave_message));
    confirmDialog.setListener(new ResultCallback() {
      @Override
      public void onResult(int resultCode) {
        if (-8 == resultCode) {
          applyCaptureMode(mode);
        }
      }
    });
    showDialog(confirmDialog);
  }

  private void applyCaptureMode(int mode) {
    picker.setSelectedItem(mode);
    frameLayout.setCapturePreviewMode(mode);
    // mode must be a valid index into themeNames.
    tipView.setText(themeNames[mode]);
    tipView.setVisibility(View.VISIBLE);
    Animation animation = tipView.getAnimation();
    if (animation != null) {
      tipView.startAnimation(animation);
    } else {
      Animation tag = (Animation) tipView.getTag();
      if (tag != null) {
        tipView.startAnimation(tag);
      } else {
        // The label stays fully visible for 800 ms, fades out over 1200 ms, and is then set to
        // GONE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setStartOffset(800);
        alphaAnimation.setDuration(1200);
        alphaAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
        alphaAnimation.setAnimationListener(new AnimationEndListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            tipView.setVisibility(View.GONE);
          }
        });
        // Cached in the tag so later mode changes replay the same animation object.
        tipView.setTag(alphaAnimation);
        tipView.startAnimation(alphaAnimation);
      }
    }
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Returning true on the down event lets GestureDetector go on to report single taps and flings
    // for this gesture.
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // The frame layout gets the tap first. If it consumes the tap, no focus is done and no
    // indicator is shown.
    if (frameLayout.dispatchPaperTouch(e)) {
      return true;
    }

    getCameraManager().focusAt(e);

    // Same centring as in CaptureOneFragment: a tap at (300, 400) with an 80x80 indicator gives
    // margins 260 and 360.
    float margin_left = e.getX() - focusView.getWidth() / 2;
    float margin_top = e.getY() - focusView.getHeight() / 2;
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
    layoutParams.setMargins((int) margin_left, (int) margin_top, 0, 0);
    focusView.setVisibility(View.VISIBLE);
    focusView.requestLayout();

    Animation animation = focusView.getAnimation();
    if (animation != null) {
      focusView.startAnimation(animation);
    } else {
      Animation tag = (Animation) focusView.getTag();
      if (tag != null) {
        focusView.startAnimation(tag);
      } else {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f,
            1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
        scaleAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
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

    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Only flings that are mostly horizontal and faster than 100 px/s count. For example,
    // velocityX -500 with velocityY 50 qualifies.
    if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 100) {
      int selectedItem = picker.getSelectedItem();
      // A leftward fling moves up to index 2 directly, with no confirmation. A rightward fling
      // moves down to 0 through requestModeChange, which may ask first.
      if (velocityX < 0 && selectedItem < 2) {
        picker.setSelectedItem(selectedItem + 1);
        applyCaptureMode(selectedItem + 1);
      }
      if (velocityX > 0 && selectedItem > 0) {
        requestModeChange(selectedItem - 1);
      }
    }
    return true;
  }

}
