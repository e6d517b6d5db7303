/*
 * Receives captured pictures, preview frames and camera failures through one listener type.
 */
package com.nortator.base.camera;

import android.hardware.Camera;

public interface CameraErrorListener extends Camera.PictureCallback, Camera.PreviewCallback {
    void onCameraError(Exception e);
}
