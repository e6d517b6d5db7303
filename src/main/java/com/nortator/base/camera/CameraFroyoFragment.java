/*
 * Shows a live camera preview on a single SurfaceView and turns captured picture data into a
 * Bitmap. The camera opens only once the surface exists: onResume opens it directly if the surface
 * is already ready, otherwise it registers for surfaceCreated, which opens it. The surfaceReady
 * flag, set and cleared by the surface callbacks, is the state that decides which path runs.
 * onPause releases the camera. Picture bytes are decoded, scaled and rotated on a background task,
 * and the result goes to onBitmapReady or, on failure, to onCameraError.
 */
package com.nortator.base.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nortator.base.R;
import com.nortator.base.util.LogUtils;
import com.nortator.base.fragment.BaseFragment;

public class CameraFroyoFragment extends BaseFragment implements SurfaceHolder.Callback, CameraErrorListener {

    private CameraManager camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; a surface that survives a pause keeps it
     * true, so onResume knows no new surfaceCreated will arrive.
     */
    private boolean surfaceReady = false;
    private SurfaceView surfaceView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added once per fragment creation; nothing in this class clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = (SurfaceView) inflater.inflate(R.layout.view_single_surface, container, false);
        return surfaceView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that override onCreateView must still assign surfaceView, because onResume,
        // openCamera and onPause dereference it.
        if (surfaceView == null) {
            throw new IllegalStateException("should call CameraSurfaceFragment onCreateView");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface already exists, waiting for the callback would never open the camera, so
        // it is opened here instead.
        if (surfaceReady) {
            openCamera(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps a repeated surfaceCreated from opening the camera a second time.
        if (!surfaceReady) {
            surfaceReady = true;
            openCamera(holder);
        }
    }

    @Override
    public void onCameraError(Exception e) {
        if (LogUtils.isEnabled()) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        dismissDialog();
    }


    public void openCamera(SurfaceHolder holder) {
        if (holder == null)
            throw new IllegalStateException("No SurfaceHolder provided");
        // A fresh manager is built on each call and replaces the previous reference; an exception
        // from the isCameraOpened check is only logged, and the method goes on to open the camera.
        camera = new CameraManager(getActivity());
        try {
            if (camera.isCameraOpened())
                return;
        } catch (Exception e) {
            if (LogUtils.isEnabled()) {
                e.printStackTrace();
            }
        }
        try {
            camera.openCamera(holder);
            camera.startPreview(this);
        } catch (Exception e) {
            // After a failure here, onCameraError dismisses the dialog, but the resize below still runs.
            onCameraError(e);
        }
        // Resize the surface so it keeps the preview's aspect ratio
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null) {
            Camera.Size size = parameters.getPreviewSize();
            if (size != null) {
                float proportion;
                // The proportion is always the short side over the long side, e.g. a 1280x720
                // preview gives 0.5625; a 1080-wide view then gets height 1080 / 0.5625 = 1920.
                if (size.width < size.height) {
                    proportion = (float) size.width / size.height;
                } else {
                    proportion = (float) size.height / size.width;
                }
                if (proportion != (float) surfaceView.getWidth() / surfaceView.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                    float height = surfaceView.getWidth() / proportion;
                    layoutParams.width = surfaceView.getWidth();
                    layoutParams.height = (int) height;
                    surfaceView.requestLayout();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Release errors are logged and not rethrown, so super.onPause always runs.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                if (LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
        // Matches onResume, which adds the callback only while the surface is not ready.
        if (!surfaceReady) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // CAMERA_FACING_BACK is passed as the camera id, so the rotation comes from that camera's
        // info.
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
        // onPostExecute runs on the main thread; a null exception means the decode succeeded and
        // getBitmap holds the result.
        new PictureDecodeTask(data, cameraInfo.orientation) {

            @Override
            protected void onPostExecute(Exception resultException) {
                handleResult(resultException);
            }

            protected void handleResult(Exception exception) {
                if (exception == null) {
                    onBitmapReady(getBitmap());
                } else {
                    onCameraError(exception);
                }
            }

        }.execute();
    }

    public void onBitmapReady(Bitmap bitmap) {
        dismissDialog();
    }

    /**
     * Failures are returned as a value instead of thrown, so they can reach the main thread
     * through onPostExecute.
     */
    static private class PictureDecodeTask extends AsyncTask<Void, Void, Exception> {

        private byte[] data;
        private int orientation;
        private Bitmap bitmap;

        PictureDecodeTask(byte[] data, int orientation) {
            this.orientation = orientation;
            this.data = data;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            Matrix matrix = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Scale down so that neither side exceeds 4096 pixels
                if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                    matrix = new Matrix();
                    float scale;
                    // The scale is set by the longer side, e.g. 5000x3000 gives 4096/5000 =
                    // 0.8192, which yields about 4096x2458.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        scale = 4096f / bitmap.getWidth();
                    } else {
                        scale = 4096f / bitmap.getHeight();
                    }
                    matrix.postScale(scale, scale);
                }
                // Only landscape bitmaps are rotated, by the sensor orientation, e.g. 90 degrees;
                // portrait data is left as decoded.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    if (matrix == null)
                        matrix = new Matrix();
                    matrix.postRotate(orientation);
                }

                if (matrix != null) {
                    // A new bitmap is made only when a scale or a rotation was queued; the false
                    // argument turns off filtering.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
            } catch (Exception e) {
                // This also catches the NullPointerException raised when decodeByteArray cannot
                // decode the data and returns null.
                exception = e;
                if (LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return exception;
        }

        /**
         * Meaningful only after doInBackground has finished; it is null if decoding failed.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public CameraManager getCamera() {
        return camera;
    }
}
