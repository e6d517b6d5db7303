/*
 * Wraps one android.hardware.Camera. It opens the back camera onto a SurfaceHolder, configures the
 * largest picture size and a preview size with the same aspect ratio, runs the preview and takes
 * pictures. While preview runs with auto or macro focus mode, a Handler loop calls autoFocus,
 * waits for the result and tries again 3 seconds later. focusAt removes the pending loop run and
 * focuses on a touched area instead. The expected order is openCamera, startPreview, then
 * takePicture or focusAt, and finally release, which clears configured, previewing and focusing so
 * the instance can open again.
 */
package com.nortator.base.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSON;
import com.nortator.base.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraManager{
    /**
     * Null when closed; release and a failed open both leave it null.
     */
    private Camera camera;
    /**
     * Set once configureCamera has run for the open camera; release clears it so a reopened camera
     * is configured again.
     */
    private boolean configured = false;
    /**
     * Keeps startPreview from starting the preview twice; cleared by release.
     */
    private boolean previewing = false;
    /**
     * True only when the focus mode at preview start was auto or macro; otherwise the periodic
     * loop never calls autoFocus.
     */
    private boolean autoFocusSupported = false;
    /**
     * Marks an autoFocus request in flight; tryAutoFocus skips while it is set.
     */
    private boolean focusing = false;
    /**
     * Stops the periodic focus loop. It starts true, setupAutoFocus clears it, and tryAutoFocus
     * sets it when the camera is gone.
     */
    private boolean focusStopped = true;
    /**
     * Display size in pixels at construction. It is used for preview-size matching, the
     * picture-size fallback and touch mapping.
     */
    private int screenWidth;
    private int screenHeight;
    private Handler handler;
    private Camera.AutoFocusCallback autoFocusCallback;
    /**
     * Reused for every delayed try so that removeCallbacks can find it; performFocus drops it.
     */
    private Runnable focusRunnable;

    CameraManager(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
        // A no-argument Handler binds to the calling thread's Looper, so construct this on a
        // thread that has one, such as the main thread.
        handler = new Handler();
    }

    boolean isCameraOpened() {
        return camera != null;
    }

    /**
     * Clears the preview callback first so frames stop during capture. Returns true when nothing
     * was requested, either because there is no camera or because takePicture threw. Returns false
     * once the capture has started. A failure goes to errorListener when it is non-null.
     */
    public boolean takePicture(Camera.PictureCallback pictureCallback,CameraErrorListener errorListener) {
        boolean notTaken = true;
        if(camera != null) {
            try {
                this.camera.setPreviewCallback(null);
                this.camera.takePicture(null,null,pictureCallback);
                notTaken = false;
            } catch (Exception e) {
                if(errorListener != null) {
                    errorListener.onCameraError(e);
                }
            }

        }
        return notTaken;
    }

    /**
     * Opens the back camera once and throws IllegalStateException when the device reports no
     * cameras. The preview display is bound on every call, and an IOException from that binding
     * propagates. Parameters are applied only on the first call after release.
     */
    public void openCamera(SurfaceHolder surfaceHolder) throws IOException{
        if (camera == null) {
            camera = openCameraById(Camera.CameraInfo.CAMERA_FACING_BACK);
            if(camera == null) {
                throw new IllegalStateException("can't open camera,check permission or device");
            }
        }
        camera.setPreviewDisplay(surfaceHolder);
        if(!configured) {
            configureCamera(camera);
            configured = true;
        }
    }

    /**
     * Preview starts only once until release. setupAutoFocus runs on every call; with a null
     * camera it does nothing, and its errors are only printed.
     */
    public void startPreview(final Camera.PreviewCallback previewCallback) {
        if(camera != null) {
            if (!previewing) {
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
                previewing = true;
            }
        }

        try {
            setupAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unhooks the preview callback before releasing. focusStopped and any posted focus run are
     * left as they are; the next tryAutoFocus sees no camera, sets focusStopped and removes the
     * run.
     */
    public void release() {
        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        configured = false;
        previewing = false;
        focusing = false;
    }

    public Camera.Parameters getParameters() {
        if(camera != null) {
            return camera.getParameters();
        } else {
            return null;
        }
    }

    private Camera openCameraById(int cameraId) {
        if (Camera.getNumberOfCameras() == 0) {
            return null;
        }
        // Camera.open throws a RuntimeException if the camera is in use or access is denied, and
        // that exception reaches the caller.
        return Camera.open(cameraId);
    }

    public void configureCamera(Camera camera) {

        Camera.Parameters parameters = camera.getParameters();
        if(parameters == null) {
            return;
        }
        // The picture size is chosen first because the preview search matches its aspect ratio.
        Point size = findPictureSize(parameters);
        if(LogUtils.isEnabled()) {
            LogUtils.logInfo("generate picture size : " + size.x + " x " + size.y);
        }
        parameters.setPictureSize(size.x,size.y);

        size = findPreviewSize(parameters,size);
        if(LogUtils.isEnabled()) {
            LogUtils.logInfo("generate preview size : " + size.x + " x " + size.y);
        }
        parameters.setPreviewSize(size.x, size.y);
        // A rejected parameter set is only printed; the display orientation is still turned 90
        // degrees for a portrait preview.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.setDisplayOrientation(90);
    }

    /**
     * Picks a preview size with the expected size's aspect ratio, after sorting the list the
     * parameters returned so the largest area comes first. The first pass wants a match whose
     * short side equals the screen width. The second pass takes the largest size with the same
     * ratio, and the last step falls back to the largest size of all. With a 4000x3000 picture
     * (0.75) on a 1080-wide screen, 1440x1080 wins if it is offered, else e.g. 1600x1200. Float
     * division is correctly rounded, so equal ratios such as 1280x720 and 1920x1080 compare equal.
     */
    public Point findPreviewSize(Camera.Parameters parameters,Point expectSize) {

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        parameters.getSupportedPictureSizes();

        if(sizes == null || sizes.isEmpty()) {
            return new Point(expectSize.x,expectSize.y);
        }

        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return compareAreas(lhs, rhs);
            }
            /**
             * compare between two camera size
             * @param lhs the first compare size
             * @param rhs the second compare size
             * @return int value less than 0 if lhs has larger size than rhs
             */
            public int compareAreas(Camera.Size lhs, Camera.Size rhs) {
                // 1920*1080 = 2,073,600 sorts before 1280*720 = 921,600.
                if(lhs.width * lhs.height > rhs.width * rhs.height) {
                    return -1;
                }
                if(lhs.width * lhs.height < rhs.width * rhs.height) {
                    return 1;
                }
                return 0;
            }
        });
        if(LogUtils.isEnabled()) {
            LogUtils.logInfo(JSON.toJSONString(sizes));
        }
        Camera.Size size = null;
        // Each candidate's cratio is its short side over its long side, and it must equal the
        // expected size's short side over its long side exactly.
        float ratio = ((float)Math.min(expectSize.x, expectSize.y) / (float)Math.max(expectSize.x, expectSize.y));
        for(int i=0;i<sizes.size();i++) {
            Camera.Size testSize = sizes.get(i);
            int shortSide = (testSize.width < testSize.height ? testSize.width : testSize.height);
            float cratio;
            if(testSize.width > testSize.height) {
                cratio = (float)testSize.height / (float)testSize.width;
            } else {
                cratio = (float)testSize.width / (float)testSize.height;
            }
            // shortSide is the candidate's short side, compared in pixels with the screen width.
            if(cratio == ratio && shortSide == this.screenWidth) {
                return new Point(testSize.width,testSize.height);
            }
        }

        for(int i=0;i<sizes.size();i++) {
            Camera.Size testSize = sizes.get(i);
            float cratio;
            if(testSize.width > testSize.height) {
                cratio = (float)testSize.height / (float)testSize.width;
            } else {
                cratio = (float)testSize.width / (float)testSize.height;
            }
            if(cratio == ratio) {
                return new Point(testSize.width,testSize.height);
            }
        }
        size = sizes.get(0);
        return new Point(size.width,size.height);
    }

    /**
     * Returns the largest supported picture size by area; when none are reported, it falls back to
     * the screen's pixel size.
     */
    public Point findPictureSize(Camera.Parameters parameters) {


        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        parameters.getSupportedPictureSizes();

        if(sizes == null || sizes.isEmpty()) {
            return new Point(screenWidth, screenHeight);
        }

        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return compareAreas(lhs, rhs);
            }

            /**
             * compare between two camera size
             * @param lhs the first compare size
             * @param rhs the second compare size
             * @return int value less than 0 if lhs has larger size than rhs
             */
            public int compareAreas(Camera.Size lhs, Camera.Size rhs) {
                if(lhs.width * lhs.height > rhs.width * rhs.height) {
                    return -1;
                }
                if(lhs.width * lhs.height < rhs.width * rhs.height) {
                    return 1;
                }
                return 0;
            }

        });
        if(LogUtils.isEnabled()) {
            LogUtils.logInfo(JSON.toJSONString(sizes));
        }
        Camera.Size size = sizes.get(0);
        return new Point(size.width,size.height);
    }

    /**
     * Synchronized so two taps do not interleave parameter changes. The touch becomes a 450-unit
     * box (300 * 1.5) with the top weight 1000, used for both focus and metering in auto mode. If
     * the device rejects the areas, setParameters throws, the error is only logged and no focus
     * runs.
     */
    synchronized public void focusAt(MotionEvent motionEvent,Camera.AutoFocusCallback onFocused) {
        if(camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                Rect focusRect = calculateFocusArea(motionEvent.getX(), motionEvent.getY(), 1.5f);
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusAreas);
                parameters.setMeteringAreas(focusAreas);
                camera.setParameters(parameters);
                performFocus(onFocused);
            } catch (Exception e) {
                if(LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized public void focusAt(MotionEvent motionEvent) {
        focusAt(motionEvent, null);
    }

    /**
     * Camera areas span -1000..1000 in sensor space. The display is turned 90 degrees from the
     * sensor, so the touch's y on the screen runs along the sensor's x, and its x against the
     * sensor's y. For example, the screen's centre maps to 0, giving left -225 and right 225. Near
     * the right edge, left 900 gives 675..1000, so the box shrinks. Near the left edge, the bounds
     * are clamped before the size is added, so it keeps 450.
     */
    private Rect calculateFocusArea(float x, float y,float coefficient) {
        // 300 * 1.5 = 450; intValue truncates any fraction.
        int areaSize = Float.valueOf(300 * coefficient).intValue();
        int left = (int) ((y / screenHeight) * 2000 - 1000);
        // 1 - x / screenWidth flips the axis: a touch at x = 0 gives top 1000, and a touch at the
        // right edge gives -1000.
        int top = (int) ((1 - x / screenWidth) * 2000 - 1000);

        int left_bound = clamp(left - areaSize / 2, -1000, 1000);
        int right_bound = clamp(left_bound + areaSize, -1000, 1000);
        int top_bound = clamp(top - areaSize / 2, -1000, 1000);
        int buttom_bound = clamp(top_bound + areaSize, -1000, 1000);

        return new Rect(left_bound, top_bound, right_bound, buttom_bound);
    }

    private int clamp(int val,int left,int right) {
        // Values above right become right and values below left become left; e.g. 1125 with bounds
        // -1000..1000 gives 1000.
        return val > right ? right : val < left ? left : val;
    }

    /**
     * Starts the periodic focus loop, with the first try running at once. Its callback clears
     * focusing and schedules the next try 3 seconds later. In a continuous focus mode
     * autoFocusSupported stays false, so no request is made.
     */
    private void setupAutoFocus() throws Exception {
        if(this.camera != null) {
            try {
                String mode = this.camera.getParameters().getFocusMode();
                this.autoFocusSupported = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
                this.autoFocusCallback = new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusing = false;
                        scheduleAutoFocus();

                    }
                };
                focusStopped = false;
                tryAutoFocus();
            } catch (Exception e) {
                if(LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts tryAutoFocus 3000 ms later unless the loop has been stopped.
     */
    private void scheduleAutoFocus() {
        if(!focusStopped) {
            if(this.focusRunnable == null) {
                this.focusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        tryAutoFocus();
                    }
                };
            }
            this.handler.postDelayed(this.focusRunnable,3000);
        }
    }

    /**
     * With no camera, this stops the loop and removes any pending run. A RuntimeException from
     * autoFocus clears focusing and retries in 3 seconds instead of ending the loop.
     */
    private void tryAutoFocus() {
        if(camera == null) {
            focusStopped = true;
            if(this.focusRunnable != null){
                this.handler.removeCallbacks(this.focusRunnable);
            }
        }

        if(this.autoFocusSupported && !focusStopped && !focusing) {
            try {
                focusing = true;
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                focusing = false;
                scheduleAutoFocus();
            }
        }
    }

    /**
     * Tap focus sets focusing first so a pending loop try skips, removes and drops the scheduled
     * run, and cancels any running focus. The new callback clears focusing and forwards the
     * result, printing any exception from it, but schedules no further periodic try. If the call
     * fails, focusing is cleared again.
     */
    private void performFocus(final Camera.AutoFocusCallback onFocused) {
        this.focusing = true;
        if(this.focusRunnable != null) {
            this.handler.removeCallbacks(this.focusRunnable);
            this.focusRunnable = null;
        }

        try {
            this.camera.cancelAutoFocus();
            this.camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusing = false;
                    try {
                        if(onFocused != null) {
                            onFocused.onAutoFocus(success,camera);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            this.focusing = false;
            if (LogUtils.isEnabled()) {
                e.printStackTrace();
            }
        }
    }
}
