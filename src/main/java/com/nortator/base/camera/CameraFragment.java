/*
 * Shows the back camera's preview in a SurfaceView that fills the fragment, and turns captured
 * JPEG data into an upright, size-capped bitmap. Opening waits for both onResume and a created
 * surface. If the surface already exists, onResume opens the camera; otherwise surfaceCreated
 * does. openCamera builds a fresh CameraManager, starts preview with this fragment as the
 * callback, and resizes the view to the preview's aspect ratio. onPause releases the camera.
 * Picture data is decoded and rotated off the main thread, then passed to onPictureReady, or to
 * onCameraError on failure.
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
import com.nortator.base.fragment.BaseFragment;
import com.nortator.base.util.LogUtils;

public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback,CameraErrorListener{
    /**
     * Replaced by a new CameraManager on each openCamera call; null until the first one.
     */
    private CameraManager camera;
    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether to open
     * the camera now or wait for the surface callback.
     */
    private boolean surfaceReady = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on through the host activity's window, not through this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = (SurfaceView) inflater.inflate(R.layout.view_single_surface,container,false);
        return surfaceView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass that overrides onCreateView without calling this one leaves surfaceView
        // unset. Failing here comes earlier than a null pointer in onResume.
        if (surfaceView == null) {
            throw new IllegalStateException("should call CameraSurfaceFragment onCreateView");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(surfaceReady) {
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
        // Guards against opening the camera twice for one surface.
        if(!surfaceReady) {
            surfaceReady = true;
            openCamera(holder);
        }
    }

    @Override
    public void onCameraError(Exception e) {
        // Stack traces print only when logging is on; in every case, any tagged dialog is then
        // closed.
        if(LogUtils.isEnabled() && e != null) {
            e.printStackTrace();
        }
        dismissDialog();
    }

    public void openCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        camera = new CameraManager(getActivity());
        try {
            if(camera.isCameraOpened()) {
                return;
            }
        } catch (Exception e) {
            if(LogUtils.isEnabled()) {
                e.printStackTrace();
            }
        }
        // A failed open or preview goes to onCameraError, and the code below still runs. If no
        // camera was opened, getParameters returns null and the method ends there.
        try {
            camera.openCamera(surfaceHolder);
            camera.startPreview(this);
        } catch (Exception e) {
            this.onCameraError(e);
        }
        Camera.Parameters parameters = this.camera.getParameters();
        if(parameters == null || parameters.getPreviewSize() == null) {
            return;
        }
        Camera.Size size = parameters.getPreviewSize();
        // ratio is the preview's short side over its long side, e.g. 1920x1080 gives 0.5625. The
        // view keeps its width and takes width / ratio as its height, so a 1080-wide view becomes
        // 1920 high. This treats the view as portrait, matching the 90-degree display orientation
        // that CameraManager sets.
        float ratio;
        if(size.width < size.height) {
            ratio = (float) size.width / size.height;
        } else {
            ratio = (float) size.height / size.width;
        }
        if(ratio != (float)surfaceView.getWidth() / surfaceView.getHeight()) {
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            float h = surfaceView.getWidth() / ratio;
            layoutParams.width = surfaceView.getWidth();
            layoutParams.height = (int) h;
            surfaceView.requestLayout();
        }
    }


    @Override
    public void onPause() {
        if (this.camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                if(LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
        // While the surface is alive, the callback stays registered so surfaceDestroyed can still
        // clear surfaceReady.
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
        // Orientation comes from the camera with id CAMERA_FACING_BACK, the same id CameraManager
        // opens. Decoding runs on AsyncTask's background thread, and onPostExecute brings the
        // result back to the main thread.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        new PictureProcessTask(data,info.orientation){
            @Override
            protected void onPostExecute(Exception exception) {
                onResult(exception);
            }

            protected void onResult(Exception e) {
                if(e == null) {
                    onPictureReady(getBitmap());
                } else {
                    onCameraError(e);
                }
            }
        }.execute();
    }

    //override me
    public void onPictureReady(Bitmap bitmap) {
        // By default this only closes the tagged dialog.
        dismissDialog();
    }

    /**
     * The result type is the failure, null on success; the bitmap is read afterward through
     * getBitmap.
     */
    private static class PictureProcessTask extends AsyncTask<Void,Exception,Exception> {

        private byte[] data;
        private int orientation;
        private Bitmap bitmap;

        PictureProcessTask(byte[] data,int orientation) {
            this.orientation = orientation;
            this.data = data;
        }

        @Override
        protected Exception doInBackground(Void[] params) {
            return processPicture(params);
        }

        protected Exception processPicture(Void... params) {
            Exception e = null;
            try{

                // decodeByteArray returns null for data it cannot decode. The next line then
                // throws, and that exception becomes the task's result.
                Bitmap pBitmap = BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
                Matrix postMatrix = null;
                // Downscales so the longer side becomes 4096, e.g. 6000x4000 gives scale 0.6827
                // and 4096x2731.
                if(pBitmap.getWidth() > 4096 || pBitmap.getHeight() > 4096) {
                    float scale;
                    postMatrix = new Matrix();
                    if(pBitmap.getWidth() > pBitmap.getHeight()) {
                        scale = 4096 / (float) pBitmap.getWidth();
                    }
                    else {
                        scale = 4096 / (float) pBitmap.getHeight();
                    }
                    postMatrix.postScale(scale, scale);
                }
                // Only a landscape bitmap is rotated by the sensor orientation; for example, 90
                // degrees turns it portrait. Portrait data is left as it is.
                if(pBitmap.getWidth() > pBitmap.getHeight()) {
                    if(postMatrix == null) {
                        postMatrix = new Matrix();
                    }
                    postMatrix.postRotate(orientation);
                }
                if(postMatrix != null) {
                    // A single createBitmap applies the scale and then the rotation. With no
                    // matrix, the decoded bitmap is used directly.
                    pBitmap = Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), postMatrix, false);
                }
                this.bitmap = pBitmap;
            } catch (Exception e1) {
                e = e1;
                if(LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return e;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public CameraManager getCameraManager() {
        // Null before the first openCamera.
        return camera;
    }
}
