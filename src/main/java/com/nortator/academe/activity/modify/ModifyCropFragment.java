/*
 * Edits the shared page bitmap in BitmapCache by cropping and rotating it. The crop view and its
 * overlay come from ModifyCropView and work as a pair: the image moves under the overlay's crop
 * rectangle, and each change to one is followed by an update to the other. Confirming crops to
 * PNG, stores the result in the cache and closes the activity with RESULT_OK.
 */
package com.nortator.academe.activity.modify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.academe.R;
import com.nortator.academe.activity.document.ImageFit;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.fragment.BaseFragment;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;

/**
 * Crops the cached page freestyle, turns it by quarters and writes the result back to the cache.
 */
public class ModifyCropFragment extends BaseFragment implements View.OnClickListener {
    private GestureCropImageView cropView;
    private ModifyOverlayView overlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_crop, container, false);
        ModifyCropView cropLayout = (ModifyCropView) view.findViewById(R.id.base_image);
        cropView = cropLayout.getCropImageView();
        overlay = (ModifyOverlayView) cropLayout.getOverlayView();
        // 1 turns on freestyle mode, so the crop frame can be dragged to any shape.
        overlay.setFreestyleCropMode(1);
        cropView.setImageBitmap(BitmapCache.getInstance().getBitmap());
        view.findViewById(R.id.base_left).setOnClickListener(this);
        view.findViewById(R.id.base_right).setOnClickListener(this);
        view.findViewById(R.id.base_ensure).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (R.id.base_right == view.getId()) {
            cropView.postRotate(90);
            // After a 90 degree turn the image no longer fits the crop area. fitCropArea gives the
            // scale and offset that bring it back, which are applied scale first, then translate;
            // the overlay is then told its rectangle changed.
            ImageFit fit = overlay.fitCropArea();
            cropView.postScale(fit.fitScale);
            cropView.postTranslate(fit.left, fit.top);
            overlay.notifyCropRectUpdated();
        } else if (R.id.base_left == view.getId()) {
            // Refreshes the overlay first, then moves the image so it covers the crop bounds
            // again.
            overlay.refresh();
            cropView.setImageToWrapCropBounds();
        } else {
            cropView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
                @Override
                public boolean onBitmapCropped(Bitmap bitmap) {
                    BitmapCache.getInstance().setBitmap(bitmap);
                    return true;
                }

                @Override
                public void onBitmapCropped() {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                @Override
                public void onBitmapCropped(Uri output, int x, int y) {
                }
            });
        }
    }
}
