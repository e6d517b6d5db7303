/*
 * Lets the user pick an enhancement for a page bitmap handed over through the BitmapCache slot,
 * recrop it, and save the result as a PNG. onCreate takes the bitmap and clears the slot.
 * ThumbnailTask then stores the full bitmap under the "document_modify_temporary" key and fills
 * four preview buttons, after which the light option is selected. Each option click runs
 * EnhanceTask, which reads the stored bitmap back and applies that option's ScannerEngine type;
 * the result goes to enhanceView, which the finish button saves. A scanner context is opened in
 * onCreate and released in onDestroy.
 */
package com.nortator.academe.activity.document;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.intsig.scanner.ScannerEngine;
import com.nortator.academe.R;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;
import com.nortator.scanner.BorderDetector;

/**
 * 图像增强。
 */

public class EnhanceImageActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Handle from loadDecodeLibrary; it is passed to destroyThreadContext when the activity is
     * destroyed.
     */
    private int scannerContext = 0;

    private View topBar, bottomBar, centerBar;
    private EnhanceImageView enhanceView;
    private EnhanceImageRuleView ruleView;
    private EnhanceTask enhanceTask;

    private View selectedOption;
    /**
     * Type of the last requested enhancement, reapplied after a recrop.
     */
    private int enhanceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap bitmap = BitmapCache.getInstance().getBitmap();
        // Clearing the slot makes the handover single-use. Without a bitmap the screen closes at
        // once.
        BitmapCache.getInstance().setBitmap(null);
        if (bitmap == null) {
            showToast(R.string.document_image_lose);
            finish();
        } else {
            setContentView(R.layout.activity_enhance_image);
            findViewById(R.id.enhance_tocrop).setOnClickListener(this);
            findViewById(R.id.enhance_finish).setOnClickListener(this);
            ((RadioGroup) findViewById(R.id.enhance_image_footer)).setOnCheckedChangeListener(this);

            enhanceView = (EnhanceImageView) findViewById(R.id.enhance_display);
            ruleView = (EnhanceImageRuleView) findViewById(R.id.enhance_rule);

            bottomBar = findViewById(R.id.base_bottom);
            centerBar = findViewById(R.id.base_center);
            topBar = findViewById(R.id.base_top);
            bottomBar.findViewById(R.id.enhance_bright_origin).setOnClickListener(this);
            bottomBar.findViewById(R.id.enhance_bright_light).setOnClickListener(this);
            bottomBar.findViewById(R.id.enhance_bright_color).setOnClickListener(this);
            bottomBar.findViewById(R.id.enhance_bright_black).setOnClickListener(this);

            scannerContext = BorderDetector.loadDecodeLibrary();
            // The default option is clicked only after all four thumbnails are published, by which
            // time the full bitmap has been stored under its key.
            new ThumbnailTask(bottomBar) {
                @Override
                protected void onPostExecute(Void result) {
                    selectDefaultOption(result);
                }

                protected void selectDefaultOption(Void result) {
                    onClick(bottomBar.findViewById(R.id.enhance_bright_light));
                }
            }.execute(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScannerEngine.destroyThreadContext(scannerContext);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Exactly one of the three panels is visible for the checked tab, and the rule view
        // follows the center panel.
        bottomBar.setVisibility(R.id.enhance_bright == checkedId ? View.VISIBLE : View.GONE);
        topBar.setVisibility(R.id.enhance_scales == checkedId ? View.VISIBLE : View.GONE);
        centerBar.setVisibility(R.id.enhance_papers == checkedId ? View.VISIBLE : View.GONE);
        ruleView.setVisibility(centerBar.getVisibility());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Each option passes its ScannerEngine enhancement type; 0 skips enhancement and shows the
        // stored bitmap as it is.
        if (R.id.enhance_bright_origin == vid) {
            selectOption(v, 0);
        } else if (R.id.enhance_bright_light == vid) {
            selectOption(v, 15);
        } else if (R.id.enhance_bright_color == vid) {
            selectOption(v, 1);
        } else if (R.id.enhance_bright_black == vid) {
            selectOption(v, 16);
        } else if (R.id.enhance_tocrop == vid) {
            // The crop screen reads its input from the BitmapCache slot, so the stored page is put
            // there before starting it with request code 600.
            BitmapCache.getInstance().setBitmap(BitmapCache.getInstance().decodeBitmap("document_modify_temporary"));
            startActivityForResult(new Intent(this, CropImageActivity.class), 600);
        } else if (R.id.enhance_finish == vid) {
            String path = StoragePaths.createTimestampPath("png");
            BitmapUtils.saveBitmap(enhanceView.getEnhanceBitmap(), path);
            // The media scanner broadcast makes the new file visible to other apps. The path goes
            // back to the caller under the PATH extra.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
            setResult(RESULT_OK, new Intent().putExtra("extra.nortator.Academe.PATH", path));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cropped page replaces the stored one, and its thumbnails and current enhancement
        // are made again.
        if (600 == requestCode && RESULT_OK == resultCode) {
            // getBitmap runs before setBitmap(null) because the argument is evaluated first.
            // AsyncTask.execute runs tasks one at a time in the order they are submitted, so the
            // EnhanceTask started next reads the newly stored crop, not the old one.
            new ThumbnailTask(bottomBar).execute(BitmapCache.getInstance().getBitmap());
            BitmapCache.getInstance().setBitmap(null);
            runEnhance(enhanceType);
        }
    }

    private void selectOption(View option, int type) {
        FrameLayout layout = (FrameLayout) option;
        // Child 2 of an option frame marks the selection, and disabled means selected. Clicking
        // the already-selected option does nothing.
        if (layout.getChildAt(2) != selectedOption) {
            if (selectedOption != null) {
                selectedOption.setEnabled(true);
            }
            selectedOption = layout.getChildAt(2);
            selectedOption.setEnabled(false);

            runEnhance(type);
        }
    }

    private void runEnhance(int type) {
        // A cancelled AsyncTask does not reach onPostExecute, so an older result cannot overwrite
        // a newer one.
        if (enhanceTask != null && !enhanceTask.isCancelled()) {
            enhanceTask.cancel(true);
            enhanceTask = null;
        }
        enhanceType = type;
        // The dialog is dismissed in showEnhanced once the result is displayed.
        showDialog(new ProcessingDialog());
        enhanceTask = new EnhanceTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showEnhanced(bitmap);
            }

            protected void showEnhanced(Bitmap bitmap) {
                enhanceView.setEnhanceBitmap(bitmap);
                dismissDialog();
            }
        };
        enhanceTask.execute(type);
    }

    private static class ThumbnailTask extends AsyncTask<Bitmap, Bitmap, Void> {
        private float density;
        private View anchorView;
        /**
         * Counts published thumbnails from 1 to 4 so each lands in its own button, in publish
         * order: plain, then types 15, 1 and 16.
         */
        private int stage = 1;

        ThumbnailTask(View anchor) {
            density = anchor.getResources().getDisplayMetrics().density;
            anchorView = anchor;
        }

        @Override
        protected Void doInBackground(Bitmap... cropBmps) {
            return generateVariants(cropBmps);
        }

        protected Void generateVariants(Bitmap... cropBmps) {
            BitmapCache.getInstance().put("document_modify_temporary", cropBmps[0]);
            Bitmap bitmap = scaleThumbnail(cropBmps[0]);
            publishProgress(bitmap);

            // Each variant enhances a mutable copy, so the plain thumbnail published first stays
            // unchanged.
            Bitmap source = bitmap.copy(bitmap.getConfig(), true);
            ScannerEngine.enhanceBitmap(1, source, 15);
            publishProgress(source);

            source = bitmap.copy(bitmap.getConfig(), true);
            ScannerEngine.enhanceBitmap(1, source, 1);
            publishProgress(source);

            source = bitmap.copy(bitmap.getConfig(), true);
            ScannerEngine.enhanceBitmap(1, source, 16);
            publishProgress(source);
            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            updateThumbnail(values);
        }

        protected void updateThumbnail(Bitmap... values) {
            // Stage 4 is the last publish, so the counter is not advanced further.
            if (stage == 4) {
                ((ImageView) ((FrameLayout) anchorView.findViewById(R.id.enhance_bright_black))
                        .getChildAt(0)).setImageBitmap(values[0]);
            } else if (stage == 3) {
                ((ImageView) ((FrameLayout) anchorView.findViewById(R.id.enhance_bright_color))
                        .getChildAt(0)).setImageBitmap(values[0]);
                stage += 1;
            } else if (stage == 2) {
                ((ImageView) ((FrameLayout) anchorView.findViewById(R.id.enhance_bright_light))
                        .getChildAt(0)).setImageBitmap(values[0]);
                stage += 1;
            } else if (stage == 1) {
                ((ImageView) ((FrameLayout) anchorView.findViewById(R.id.enhance_bright_origin))
                        .getChildAt(0)).setImageBitmap(values[0]);
                stage += 1;
            }
        }

        private Bitmap scaleThumbnail(Bitmap bitmap) {
            Matrix matrix = new Matrix();
            float scale, width, height;
            // Crops a region from the top-left whose width is 2.2058823 times its height, then
            // scales it to about 75 × 34 dp. Images tall enough keep their full width and a
            // shorter height, and flatter ones keep their full height and a narrower width. Both
            // branches give the same output size.
            height = bitmap.getWidth() / 2.2058823f;
            width = bitmap.getWidth();
            if (bitmap.getHeight() >= height) {
                scale = (75 * density) / width;
                matrix.postScale(scale, scale);
            } else {
                height = bitmap.getHeight();
                width = height * 2.2058823f;
                scale = (34 * density) / height;
                matrix.postScale(scale, scale);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, false);
        }
    }

    private static class EnhanceTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... types) {
            return applyEnhancement(types);
        }

        protected Bitmap applyEnhancement(Integer... types) {
            // Each run reads the page back from the key written by ThumbnailTask rather than using
            // the displayed bitmap. Type 0 returns it unchanged.
            Bitmap bitmap = BitmapCache.getInstance().decodeBitmap("document_modify_temporary");
            if (types[0] != 0) {
                ScannerEngine.enhanceBitmap(1, bitmap, types[0]);
            }
            return bitmap;
        }
    }
}
