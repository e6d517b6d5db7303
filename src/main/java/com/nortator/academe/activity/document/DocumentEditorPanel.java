/*
 * Runs the document editor's three tools (brightness, paper layout and scale) by swapping the
 * toolbar contents and the visible preview views each time a tool button is chosen. All three tool
 * buttons share this object as their click listener. selectTool first finishes the outgoing tool,
 * then inflates the new tool's toolbar and wires its option buttons. Choices go back to the
 * EditorHost, and enhancement results arrive through onEnhanced and onEnhanceFailed, which load
 * them into the paper view and any active editor. activeEditor is non-null only while the scale
 * tool is showing.
 */
package com.nortator.academe.activity.document;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.intsig.scanner.ScannerEngine;
import com.nortator.academe.R;
import com.nortator.academe.widget.VerticalSeekBar;
import com.nortator.base.util.LogUtils;
import com.nortator.scanner.BorderDetector;

class DocumentEditorPanel implements View.OnClickListener, EnhanceTask.EnhanceCallback {
    private EditorHost host;
    /**
     * The chosen tool button is kept disabled so it cannot be clicked again, and it is re-enabled
     * when another tool takes over.
     */
    private View selectedButton;
    private RelativeLayout relateLayout;
    private LinearLayout toolbarLayout;
    private TextView titleView;
    /**
     * paperModeId and brightModeId remember the last chosen option view id across tool switches; 0
     * means nothing has been chosen yet, and selectTool replaces it with the vertical or light
     * default.
     */
    private int paperModeId;
    private int brightModeId;
    private LayoutInflater inflater;
    private DocumentDisplayLayout paperView;
    /**
     * Holds the inflated scale overlay only while the scale tool is showing; the other tools
     * remove it from relateLayout and set it to null.
     */
    private View scaleLayout;
    private EnhanceImageRuleView ruleView;
    /**
     * Set only in the scale branch of selectTool and cleared by the other two, so code that runs
     * after a tool switch must check it for null.
     */
    private DocumentViewCallback activeEditor;
    /**
     * Keeps exactly one option view disabled to mark it as chosen: select re-enables the previous
     * view before it disables the new one.
     */
    private abstract static class SelectableClickListener implements View.OnClickListener {
        public View selectedView;
        void select(View newSelect) {
            if (selectedView != null) {
                selectedView.setEnabled(true);
            }
            newSelect.setEnabled(false);
            selectedView = newSelect;
        }
    }

    /**
     * Callbacks into the screen that owns the edit bitmap; saveBitmap receives the scale editor's
     * source when that tool is left, and onEditFinished is called after every enhancement result,
     * whether it succeeds or fails.
     */
    public interface EditorHost {
        Bitmap getEditBitmap();

        void saveBitmap(Bitmap bitmap);

        void applyBrightness(int brightness);

        void resetPaper();

        void onEditFinished();
    }

    /**
     * The default zoom of the image on the paper, also used by applyScale as the fallback for 0.
     */
    private float paperScale = 0.8f;
    int engineContext = 0;

    DocumentEditorPanel(Activity activity, EditorHost host) {
        activity.findViewById(R.id.document_bright).setOnClickListener(this);
        activity.findViewById(R.id.document_paper).setOnClickListener(this);
        activity.findViewById(R.id.document_scale).setOnClickListener(this);

        relateLayout = (RelativeLayout) activity.findViewById(R.id.app_relate);
        toolbarLayout = (LinearLayout) activity.findViewById(R.id.app_linear);
        titleView = (TextView) activity.findViewById(R.id.base_title);
        inflater = activity.getLayoutInflater();
        paperView = (DocumentDisplayLayout) activity.findViewById(R.id.document_paper_view);
        ruleView = (EnhanceImageRuleView) activity.findViewById(R.id.document_dimen_view);

        this.host = host;
        engineContext = BorderDetector.loadDecodeLibrary();
    }

    /**
     * Pushes the active editor's current bitmap into paperView before reading it back, so scale
     * edits are included; with no active editor, paperView's layout is rendered as it is.
     */
    Bitmap renderPaper() {
        if (activeEditor != null) {
            paperView.onBitmapLoaded(activeEditor.getBitmap());
        }
        return paperView.getBitmap();
    }

    /**
     * A scale of exactly 0 is treated as unset, so applyScale(0) stores 0.8 and re-lays out the
     * host's edit bitmap with 0.8.
     */
    void applyScale(float value) {
        if (value == 0) {
            value = 0.8f;
        }
        paperScale = value;
        paperView.onScaleChanged(host.getEditBitmap(), paperScale);
    }

    @Override
    public void onClick(View view) {
        selectTool(view, null);
    }

    /**
     * modeId, when non-null, overrides the remembered paper option and is ignored by the other
     * tools. Order matters here: the outgoing scale tool's source is saved to the host and its
     * bitmap pushed into paperView before anything else, because activeEditor is replaced further
     * down.
     */
    public void selectTool(View chooseView, Integer modeId) {
        if (selectedButton != null && selectedButton.getId() == R.id.document_scale) {
            host.saveBitmap(activeEditor.getSourceBitmap());
            paperView.onScaleChanged(activeEditor.getBitmap(), paperScale);
        }
        if (selectedButton != null) {
            selectedButton.setEnabled(true);
        }
        // Every entry into the paper tool resets the host's paper first.
        if (R.id.document_paper == chooseView.getId()) {
            host.resetPaper();
        }
        chooseView.setEnabled(false);
        selectedButton = chooseView;

        int id = chooseView.getId();
        if (id == R.id.document_bright) {
            titleView.setText(R.string.document_editor_bright_title);

            paperView.setVisibility(View.VISIBLE);
            ruleView.setVisibility(View.INVISIBLE);

            if (scaleLayout != null) {
                relateLayout.removeView(scaleLayout);
                scaleLayout = null;
            }

            // The brightness tool has no separate editor, so onEnhanced only updates paperView
            // while it is showing.
            activeEditor = null;
            toolbarLayout.removeAllViews();
            inflater.inflate(R.layout.activity_document_linear_bright, toolbarLayout, true);
            // Maps each brightness option to the level sent to the host: origin 0, light 10, color
            // 20, black 30. These are the same values that EnhanceTask checks in
            // EnhanceRequest.mode.
            SelectableClickListener listener = new SelectableClickListener() {
                @Override
                public void onClick(View view) {
                    brightModeId = view.getId();

                    if (brightModeId == R.id.document_bright_origin) {
                        host.applyBrightness(0);
                    } else if (brightModeId == R.id.document_bright_light) {
                        host.applyBrightness(10);
                    } else if (brightModeId == R.id.document_bright_color) {
                        host.applyBrightness(20);
                    } else if (brightModeId == R.id.document_bright_black) {
                        host.applyBrightness(30);
                    }

                    // Disables the frame's third child (index 2) instead of the frame itself, so
                    // the frame stays clickable and can be chosen again.
                    select(((FrameLayout) view).getChildAt(2));
                }
            };
            toolbarLayout.findViewById(R.id.document_bright_origin).setOnClickListener(listener);
            toolbarLayout.findViewById(R.id.document_bright_light).setOnClickListener(listener);
            toolbarLayout.findViewById(R.id.document_bright_color).setOnClickListener(listener);
            toolbarLayout.findViewById(R.id.document_bright_black).setOnClickListener(listener);
            // With no remembered choice, light is preselected; the synthetic click below sends it
            // to the host and marks it, just as a tap would.
            if (brightModeId == 0) {
                brightModeId = R.id.document_bright_light;
            }
            listener.onClick(toolbarLayout.findViewById(brightModeId));

            // Renders the four option thumbnails in the background from the host's current edit
            // bitmap.
            new PreviewEnhanceTask(toolbarLayout).execute(
                    host.getEditBitmap()
            );
        } else if (id == R.id.document_paper) {
            paperView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.document_editor_paper_title);
            if (scaleLayout != null) {
                relateLayout.removeView(scaleLayout);
                scaleLayout = null;
            }
            activeEditor = null;
            toolbarLayout.removeAllViews();
            inflater.inflate(R.layout.activity_document_linear_paper, toolbarLayout, true);
            // The vertical and horizontal options pass paperView a mode code and the current
            // paperScale, then give the returned dimension to the ruler view; any other option,
            // including none, sets mode 0 and hides the ruler.
            SelectableClickListener listener = new SelectableClickListener() {
                @Override
                public void onClick(View view) {
                    paperModeId = view.getId();

                    if (paperModeId == R.id.document_paper_vertical) {
                        ruleView.setDimen(paperView.setMode(21, paperScale));
                        ruleView.setVisibility(View.VISIBLE);
                    } else if (paperModeId == R.id.document_paper_horizon) {
                        ruleView.setDimen(paperView.setMode(20, paperScale));
                        ruleView.setVisibility(View.VISIBLE);
                    } else {
                        paperView.setMode(0, paperScale);
                        ruleView.setVisibility(View.INVISIBLE);
                    }

                    select(view);
                }
            };

            toolbarLayout.findViewById(R.id.document_paper_none).setOnClickListener(listener);
            toolbarLayout.findViewById(R.id.document_paper_vertical).setOnClickListener(listener);
            toolbarLayout.findViewById(R.id.document_paper_horizon).setOnClickListener(listener);
            // An explicit modeId from the caller wins over the remembered choice, and 0 still
            // falls back to vertical.
            if (modeId != null) {
                paperModeId = modeId;
            }
            if (paperModeId == 0) {
                paperModeId = R.id.document_paper_vertical;
            }
            listener.onClick(toolbarLayout.findViewById(paperModeId));
        } else if (id == R.id.document_scale) {
            // Unlike the other tools, scale hides paperView and lays a freshly inflated scale
            // layout over relateLayout.
            titleView.setText(R.string.document_editor_scale_title);
            ruleView.setVisibility(View.INVISIBLE);
            paperView.setVisibility(View.INVISIBLE);

            scaleLayout = inflater.inflate(R.layout.activity_document_frame_scale, relateLayout, false);
            relateLayout.addView(scaleLayout);

            final DocumentScaleView scaleView = (DocumentScaleView) scaleLayout.findViewById(R.id.document_scale_view);
            final VerticalSeekBar bar = (VerticalSeekBar) scaleLayout.findViewById(R.id.image_modify_vertical);
            // Only user drags change the scale view, so the setProgress calls made by the reset
            // button below do not feed back; the reset sets the view directly instead.
            bar.setOnVerticalSeekBarChangeListener(new VerticalSeekBar.VerticalSeekBarListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        scaleView.setScaleY(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
                }
            });
            final SeekBar horizonBar = (SeekBar) relateLayout.findViewById(R.id.image_modify_horizon);
            horizonBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        scaleView.setScaleX(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // From here until another tool is chosen, selectTool and onEnhanced route bitmaps
            // through the scale view, which is seeded with paperView's source and then the host's
            // edit bitmap at scale 0.
            activeEditor = scaleView;
            activeEditor.onBitmapLoaded(paperView.getSourceBitmap());
            activeEditor.onScaleChanged(host.getEditBitmap(), 0f);

            toolbarLayout.removeAllViews();
            View view = inflater.inflate(R.layout.activity_document_linear_scale, toolbarLayout, false);
            // The whole scale toolbar acts as a reset button and returns both bars and both axes
            // to 100.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bar.setProgress(100);
                    horizonBar.setProgress(100);
                    scaleView.setScaleY(100);
                    scaleView.setScaleX(100);
                }
            });
            toolbarLayout.addView(view);
        }
    }

    @Override
    public void onEnhanceFailed(Throwable exception) {
        if (host != null) {
            host.onEditFinished();
        }

        if (LogUtils.isEnabled()) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onEnhanced(Bitmap bitmap) {
        if (host != null) {
            host.onEditFinished();
        }
        if (activeEditor != null) {
            activeEditor.onBitmapLoaded(bitmap);
        }
        if (paperView != null) {
            paperView.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Builds four thumbnail previews off the main thread and publishes them one at a time; stage
     * counts which option frame receives the next published bitmap, in the order origin, light,
     * color, black.
     */
    private static class PreviewEnhanceTask extends AsyncTask<Bitmap, Bitmap, Boolean> {
        private LinearLayout container;
        private int stage = 1;

        PreviewEnhanceTask(LinearLayout container) {
            this.container = container;
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            return enhanceVariants(bitmaps);
        }

        @Override
        protected void onProgressUpdate(Bitmap... bitmaps) {
            // Once another tool has replaced the brightness buttons, the previews are dropped.
            if (container.findViewById(R.id.document_bright_black) != null) {
                showStage(bitmaps);
            }
        }

        /**
         * Each call fills the image child (index 0) of the current stage's frame and then
         * advances; stage stays at 4 after the last one, so any further publish would overwrite
         * the black preview.
         */
        protected void showStage(Bitmap... bitmap) {
            if (stage == 4) {
                ((ImageView) ((FrameLayout) container.findViewById(R.id.document_bright_black)).getChildAt(0)).setImageBitmap(bitmap[0]);
            } else if (stage == 3) {
                ((ImageView) ((FrameLayout) container.findViewById(R.id.document_bright_color)).getChildAt(0)).setImageBitmap(bitmap[0]);
                stage++;
            } else if (stage == 2) {
                ((ImageView) ((FrameLayout) container.findViewById(R.id.document_bright_light)).getChildAt(0)).setImageBitmap(bitmap[0]);
                stage++;
            } else if (stage == 1) {
                ((ImageView) ((FrameLayout) container.findViewById(R.id.document_bright_origin)).getChildAt(0)).setImageBitmap(bitmap[0]);
                stage++;
            }
        }

        /**
         * Crops a 142:68 band from the top-left corner and scales it to about 142×68, where 142 -
         * 74 is the 68 height. Example: a 1000×1500 bitmap gives minSide 478.9, a 1000×478 crop
         * and a ratio of 0.142. A 1000×300 bitmap takes the else branch instead: it gives a
         * 626×300 crop and a ratio of 0.227.
         */
        private Bitmap scalePreview(Bitmap bitmap) {
            int previewWidth = 142;
            // preview height / preview width (68 / 142)
            float previewRatio = 0.47887325f;
            float minSide = previewRatio * bitmap.getWidth();
            float ratio = (previewWidth - 74) / minSide;
            if (bitmap.getHeight() > minSide) {
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) minSide, matrix, false);
            } else {
                minSide = bitmap.getHeight() / previewRatio;
                ratio = previewWidth / minSide;
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                return Bitmap.createBitmap(bitmap, 0, 0, (int) minSide, bitmap.getHeight(), matrix, false);
            }
        }

        /**
         * Returns false without publishing when there is no bitmap. Otherwise it publishes the
         * plain crop, then three copies enhanced with 15, 1 and 16, the values EnhanceTask uses
         * for modes 10, 20 and 30. Each of the three works on its own mutable copy, so
         * scaledBitmap stays unchanged for the next one.
         */
        protected Boolean enhanceVariants(Bitmap... bitmaps) {
            if (bitmaps[0] == null) {
                return false;
            }

            Bitmap scaledBitmap = scalePreview(bitmaps[0]);
            publishProgress(scaledBitmap);
            Bitmap result;
            result = scaledBitmap.copy(scaledBitmap.getConfig(), true);
            ScannerEngine.enhanceBitmap(1, result, 15);
            publishProgress(result);
            result = scaledBitmap.copy(scaledBitmap.getConfig(), true);
            ScannerEngine.enhanceBitmap(1, result, 1);
            publishProgress(result);
            result = scaledBitmap.copy(scaledBitmap.getConfig(), true);
            ScannerEngine.enhanceBitmap(1, result, 16);
            publishProgress(result);
            return true;
        }
    }
}
