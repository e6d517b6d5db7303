/*
 * Lets the user crop an image, taken either from a file path in the intent or from the bitmap in
 * BitmapCache. A non-empty PATH extra selects file mode for the whole screen. In file mode the
 * crop box is locked to aspect 1 and the crop is written to the LAUNCH path, which goes back to
 * the caller. In cache mode the box is freestyle and the cropped bitmap replaces the cached one. A
 * scroll wheel rotates freely, buttons turn by 90 degrees or reset, and confirming crops and
 * returns RESULT_OK.
 */
package com.nortator.academe.activity.document;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

import java.io.File;
import java.util.Locale;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private GestureCropImageView cropView;
    private CropImageOverlay overlay;
    private TextView scaleText;
    private float initialScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        HorizontalProgressWheelView handle = (HorizontalProgressWheelView) findViewById(R.id
                .base_progress);
        handle.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {
            @Override
            public void onScroll(float delta, float totalDistance) {
                if (initialScale == 0) {
                    initialScale = cropView.getCurrentScale();
                }

                // Wheel distance is divided by 40, so scrolling 400 units turns the image 10
                // degrees.
                cropView.postRotate(delta / 40);
            }

            @Override
            public void onScrollStart() {
                // Stops running animations so they do not fight the manual rotation.
                cropView.cancelAllAnimations();
            }

            @Override
            public void onScrollEnd() {
                // When scrolling ends, the image is moved and zoomed back so it covers the crop
                // bounds again.
                cropView.setImageToWrapCropBounds();
            }
        });

        CropImageView view = (CropImageView) findViewById(R.id.base_image);
        cropView = view.getCropImageView();
        // Rotation gestures are off; turning happens only through the wheel and the rotate button.
        cropView.setRotateEnabled(false);
        cropView.setImageToWrapCropBounds(false);

        cropView.setTransformImageListener(new TransformImageView.TransformImageListener() {
            public void onLoadComplete() {
            }

            public void onRotate(float currentAngle) {
                // Shows the angle to one decimal with a degree sign in the device locale, so
                // 12.345 shows as 12.3°.
                scaleText.setText(String.format(Locale.getDefault(), "%.1f°", currentAngle));
            }

            public void onScale(float currentScale) {
            }

            public void onLoadFailure(@NonNull Exception e) {
            }

        });

        overlay = (CropImageOverlay) view.getOverlayView();
        // Freestyle mode 0 with target ratio 1 locks the box to a square in file mode; mode 1 lets
        // the user resize it freely.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra.nortator.Academe.PATH"))) {
            overlay.setFreestyleCropMode(0);
            overlay.setTargetAspectRatio(1);
        } else {
            overlay.setFreestyleCropMode(1);
        }

        // Cancel, the parent area and any id not matched in onClick fall to its last branch and
        // close the screen.
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_parent).setOnClickListener(this);
        findViewById(R.id.base_ensure).setOnClickListener(this);
        findViewById(R.id.base_right).setOnClickListener(this);
        findViewById(R.id.base_left).setOnClickListener(this);

        loadImage(cropView);
        scaleText = (TextView) findViewById(R.id.base_text);
    }

    /**
     * In file mode both the source and the output URI come from the intent; otherwise the cached
     * bitmap is shown. Any exception while loading, such as new File(null) when the LAUNCH extra
     * is missing, closes the screen.
     */
    protected void loadImage(GestureCropImageView view) {
        try {
            String inputPath = getIntent().getStringExtra("extra.nortator.Academe.PATH");
            if (!TextUtils.isEmpty(inputPath)) {
                String outputPath = getIntent().getStringExtra("extra.nortator.Academe.LAUNCH");
                view.setImageUri(Uri.fromFile(new File(inputPath)), Uri.fromFile(new File(outputPath)));
            } else {
                view.setImageBitmap(BitmapCache.getInstance()
                        .getBitmap());
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Shows a progress dialog and crops to a full-quality PNG; the callback overloads then either
     * store the bitmap in the cache or return the output path.
     */
    protected void saveCrop() {
        showDialog(new ProcessingDialog());
        cropView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
            @Override
            public boolean onBitmapCropped(@NonNull Bitmap bitmap) {
                // In file mode the bitmap is not put into the cache and false is returned; only
                // cache mode stores it.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("extra.nortator.Academe.PATH"))) {
                    return false;
                }

                BitmapCache.getInstance().setBitmap(bitmap);
                return true;
            }

            // Returns no extras; a caller such as DocumentActivity reads the cropped bitmap from
            // BitmapCache.
            public void onBitmapCropped() {
                setResult(RESULT_OK);
                finish();
            }

            // Returns the output path under the PATH key, together with the CALLBACK extra passed
            // through unchanged.
            public void onBitmapCropped(@NonNull Uri fileUri, int x, int y) {
                Intent intent = new Intent();
                intent.putExtra("extra.nortator.Academe.PATH", getIntent().getStringExtra
                        ("extra.nortator.Academe.LAUNCH"));
                intent.putExtra("extra.nortator.Academe.CALLBACK", getIntent().getStringExtra
                        ("extra.nortator.Academe.CALLBACK"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Turns 90 degrees, resizes the crop box to the turned aspect, and applies the zoom and
        // shift from applyTargetAspect so the image keeps filling the box.
        if (R.id.base_right == id) {
            cropView.postRotate(90);
            ImageFit imageFit = overlay.applyTargetAspect();
            cropView.postScale(imageFit.fitScale);
            cropView.postTranslate(imageFit.left, imageFit.top);
            overlay.notifyCropRectUpdated();
            cropView.cancelAllAnimations();
        } else if (R.id.base_left == id) {
            // Reset: the box aspect goes back to the bitmap's own, rotation is undone by turning
            // back by the current angle, and the image zooms out to its minimum scale. With no
            // bitmap the previous target ratio is kept.
            Bitmap bitmap = cropView.getViewBitmap();
            if (null != bitmap) {
                // The cast keeps the division in floating point; 1200 by 800 gives 1.5, where
                // integer division would give 1.
                float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
                overlay.setTargetAspectRatio(aspect);
            }

            overlay.resetCropArea();
            cropView.postRotate(-cropView.getCurrentAngle());
            final float targetAspectRatio = overlay.getTargetAspectRatio();
            cropView.setTargetAspectRatio(targetAspectRatio);
            final float minimumScale = cropView.getMinScale();
            cropView.zoomOutImage(minimumScale);
            cropView.setImageToWrapCropBounds(false);
        } else if (R.id.base_ensure == id) {
            saveCrop();
        } else {
            finish();
        }
    }

}
