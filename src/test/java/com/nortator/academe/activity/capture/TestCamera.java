/*
 * Replaces android.hardware.Camera in the capture tests. install registers one back camera and the
 * JPEG that every takePicture hands back, startPreview records which camera is previewing, and
 * deliverFrame pushes a built NV21 frame to that camera's preview callback. The state is static
 * and shared by all instances, so install must run before the camera is used, and a preview must
 * have started before deliverFrame, or previewing is null. surfaceCreated fires the surface
 * callbacks that a device would fire, because Robolectric's surfaces never come up on their own.
 */
package com.nortator.academe.activity.capture;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The camera device for the capture tests: Robolectric's camera, which takes the picture a test sets. */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
    static byte[] picture;
    static TestCamera previewing;

    /** One back camera, its sensor turned 90 degrees as on a phone. */
    static void install(Bitmap shot) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture = jpeg.toByteArray();
    }

    /** The preview surface of a camera fragment comes up, as the device would report it. */
    static void surfaceCreated(Fragment fragment) {
        SurfaceView surface = (SurfaceView) ((ViewGroup) fragment.getView()).getChildAt(0);
        // Iterates over a copy, so a callback that registers or removes holder callbacks does not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** A preview frame (NV21) of the picture, at the preview size. */
    static void deliverFrame(Bitmap frame, Camera.Size size) {
        Bitmap scaled = Bitmap.createScaledBitmap(frame, size.width, size.height, true);
        // Full-size luma plane plus half as many bytes of interleaved chroma; for 640 by 480 that
        // is 307200 plus 153600, or 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int pixel = scaled.getPixel(x, y);
                // The weights 77, 150 and 29 sum to 256, so the shift by 8 keeps every luma byte
                // within 0 to 255.
                nv21[y * size.width + x] = (byte) ((Color.red(pixel) * 77 + Color.green(pixel) * 150 + Color.blue(pixel) * 29) >> 8);
            }
        }
        for (int i = size.width * size.height; i < nv21.length; i++) {
            // Every chroma byte gets the middle value 128, so the frame carries only brightness.
            nv21[i] = (byte) 128;
        }
        previewing.invokePreviewCallback(nv21);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The shutter and raw callbacks are ignored; the JPEG callback gets the installed picture
        // at once, on the caller's thread.
        jpeg.onPictureTaken(picture, null);
    }
}
