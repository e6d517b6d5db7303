/*
 * Draws a dimmed overlay with clear windows where paper should sit, in one of three modes held by
 * shadowMode: 0 lets the user pick one of three nested paper sizes, 1 shows one page window, and 2
 * shows two stacked windows for capturing two images one after the other. setShadowMode starts a
 * mode change and leaves previousMode behind shadowMode. Until the two match, onDraw shows only
 * the dim layer; they are brought level by run, posted 500 ms later, or by a tap through
 * handleTouch. The same run also steps the size animation after a tap, redrawing every 12 ms. In
 * double mode, setDoubleFace keeps the first image, and composeDoubleFace joins it with the second
 * into one bitmap the size of the paper window.
 */
package com.nortator.academe.activity.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.academe.R;

public class CaptureShadowView extends View implements Runnable {

    /**
     * Screen density from the display metrics; every dp size below is multiplied by it.
     */
    private float density = 2;

    // Paper selection: 0 none, 1 full paper, 2 medium (0.88), 3 small (0.5)
    private int selection = 0;
    /**
     * currentScale walks from startScale to targetScale in run. When current equals target,
     * buildPath and drawSelection treat the animation as finished.
     */
    private float targetScale = 1.f;
    private float currentScale = 1.f;
    private float startScale;

    // Shadow mode: 0 paper size selection, 1 single page, 2 double page
    private int previousMode = 1;

    /**
     * Starts at 1 with previousMode also 1, so the single-page window is drawn from the first
     * layout without any transition.
     */
    private int shadowMode = 1;

    /**
     * paperRect is the full paper window. mediumRect and smallRect share its left and bottom edges
     * and are 88% and 50% of its size, so they nest inside it from the bottom-left corner.
     */
    private Rect paperRect;
    private Rect mediumRect;
    private Rect smallRect;

    /**
     * Built on entering mode 2; only the double-mode drawing and the face methods read them.
     */
    private Rect upperRect;
    private Rect lowerRect;

    /**
     * clearPaint uses PorterDuff CLEAR, so what it draws sets those pixels to transparent instead
     * of painting white. That is how the windows are cut out of the dim layer.
     */
    private Paint clearPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint textPaint = new Paint();
    private Path shadowPath = new Path();

    /**
     * upperFace is the first image scaled to upperRect. Once it is set, onDraw, cropHalf and
     * composeDoubleFace switch to handling the second image. lowerFace holds the second image,
     * scaled to lowerRect.
     */
    private Bitmap upperFace;
    private Bitmap lowerFace;
    private Bitmap doneIcon;

    private String[] doubleTips;
    private String[] themeTips;
    private String[] sizeNames;
    private String[] paperNames;
    private String[] paperTips;
    /**
     * Drawn at the paper window's bottom-left corner after a size is chosen. handleTouch treats a
     * tap on that corner as a request to choose again.
     */
    private Bitmap hintBitmap;


    /**
     * onTouchEvent passes every touch to this without a null check, so it must be set before the
     * view receives touches.
     */
    private GestureDetector gestureDetector;

    public CaptureShadowView(Context context, @Nullable AttributeSet attrs, int defStyledAttr) {
        super(context, attrs, defStyledAttr);
        density = context.getResources().getDisplayMetrics().density;
        themeTips = context.getResources().getStringArray(R.array.capture_theme_tip);
        sizeNames = context.getResources().getStringArray(R.array.capture_paper_size);
        paperNames = context.getResources().getStringArray(R.array.capture_paper_name);
        paperTips = context.getResources().getStringArray(R.array.capture_paper_tip);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12.f * density);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f * density);

        clearPaint.setColor(Color.WHITE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.capture_theme_size);
        Matrix matrix = new Matrix();
        // Scales the hint to a height of 77 dp whatever the source size, keeping the source aspect
        // ratio.
        float singleScale = 77.f * density / source.getHeight();
        matrix.postScale(singleScale, singleScale);
        hintBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    public CaptureShadowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureShadowView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rects are rebuilt on any size change with a positive height. Until the first layout
        // they are null, so setShadowMode and handleTouch must not run before it.
        if (h > 0) {
            // Leaves 45 dp above and 128 dp below the window and keeps a 1785:2526 width-to-height
            // ratio. With density 3 on a 1080x1920 view, realHeight is 1920 - 519 = 1401 and
            // realWidth is 1401 * 1785 / 2526, about 990.
            float realHeight = h - 173.f * density;
            float realWidth = realHeight * 1785.f / 2526.f;
            float paperTop = 45.f * density;
            // In the example paperTop is 135 and paperLeft is (1080-990)/2 = 45.
            float paperLeft = (w - realWidth) / 2.f;

            paperRect =
                    new Rect((int) paperLeft, (int) paperTop, (int) (paperLeft + realWidth), (int) (paperTop + realHeight));
            // In that example mediumRect spans 45..916 across and 303..1536 down, and smallRect
            // spans 45..540 and 835..1536.
            mediumRect = new Rect((int) paperLeft, (int) (paperTop + realHeight * .12f),
                    (int) (paperLeft + realWidth * .88f), (int) (paperTop + realHeight));
            smallRect = new Rect((int) paperLeft, (int) (paperTop + realHeight * .5f),
                    (int) (paperLeft + realWidth * .5f), (int) (paperTop + realHeight));

            // The default mode is 1, so the first layout gives the path a plain outline of the
            // paper window.
            shadowPath.reset();
            shadowPath.moveTo(paperRect.left, paperRect.top);
            shadowPath.lineTo(paperRect.right, paperRect.top);
            shadowPath.lineTo(paperRect.right, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.top);
        }
    }

    /**
     * True only when the mode switch has finished and the mode is single page, or size selection
     * with a size chosen. Mode 2 never counts, and a size animation still running does not stop
     * mode 0 from counting.
     */
    public boolean isSettled() {
        return (shadowMode == 1 && previousMode == shadowMode) ||
                (shadowMode == 0 && previousMode == shadowMode && selection != 0);
    }

    /**
     * Returns false outside size selection, and also when a size is already chosen and the tap
     * misses the hint corner. Every other tap in mode 0 is consumed, even one outside all three
     * windows.
     */
    public boolean handleTouch(MotionEvent event) {
        if (shadowMode != 0) {
            return false;
        }
        // A tap ends the 500 ms switch here, since a size tap replaces the run that would end it.
        previousMode = shadowMode;

        // Hit box of the hint image, anchored at smallRect's left and bottom. Those edges equal
        // paperRect's, so the box matches where drawSelection draws the hint.
        if (selection != 0 && event.getX() > smallRect.left && event.getX() < smallRect.left + hintBitmap.getWidth() &&
                event.getY() < smallRect.bottom && event.getY() > smallRect.bottom - hintBitmap.getHeight()) {
            selection = 0;
            // Reverses the last animation, shrinking the outline from the full window back to the
            // chosen size; with selection 0, the settled frame rebuilds the three-size outline.
            // startScale must be read before it is reset to 1. After choosing medium it holds 871
            // / 990, about 0.88; after choosing the full size it is 1, so the reverse settles at
            // once.
            targetScale = startScale;
            startScale = 1.f;
            currentScale = startScale;

            removeCallbacks(this);
            postDelayed(this, 15);
            return true;
        }

        if (selection != 0) {
            return false;
        }

        // Small is tested before medium, and medium before paper, because the rects nest; testing
        // paper first would take every tap.
        if (smallRect.contains((int) event.getX(), (int) event.getY())) {
            selection = 3;
            targetScale = 1.f;
            // The animation grows the outline from the chosen size up to the full window. In the
            // example startScale is 495 / 990 = 0.5.
            startScale = (float) smallRect.width() / paperRect.width();
            currentScale = startScale;

            removeCallbacks(this);
            postDelayed(this, 15);
            return true;
        }

        if (mediumRect.contains((int) event.getX(), (int) event.getY())) {
            selection = 2;
            targetScale = 1.f;
            startScale = (float) mediumRect.width() / paperRect.width();
            currentScale = startScale;

            removeCallbacks(this);
            postDelayed(this, 15);
            return true;
        }

        // Start and target are both 1, so the first run call settles immediately and there is no
        // animation.
        if (paperRect.contains((int) event.getX(), (int) event.getY())) {
            selection = 1;
            targetScale = 1.f;
            startScale = 1.f;
            currentScale = startScale;

            removeCallbacks(this);
            postDelayed(this, 15);
            return true;
        }

        return true;
    }

    /**
     * Fraction of the paper in use: 0.4 in double mode whatever the selection, 0.88 or 0.5 for the
     * medium or small size, and 0 for the full size or when nothing is chosen.
     */
    public float getPaperScale() {
        if (shadowMode == 2) {
            return 0.4f;
        }

        if (selection == 2) {
            return 0.88f;
        }
        if (selection == 3) {
            return 0.5f;
        }
        return 0.f;
    }

    public void setShadowMode(int currentMode) {
        if (this.shadowMode == currentMode) {
            return;
        }

        // Runs when the mode being left is not 2, so entering double mode from another mode starts
        // with no captured image. Leaving mode 2 keeps the images and rects.
        if (this.shadowMode != 2) {

            if (upperFace != null) {
                upperFace.recycle();
                upperFace = null;
            }

            if (lowerFace != null) {
                lowerFace.recycle();
                lowerFace = null;
            }

            upperRect = null;
            lowerRect = null;
            doubleTips = null;
        }

        // previousMode now differs from shadowMode, so onDraw shows only the dim layer until run
        // fires 500 ms later, or a tap comes, and makes them equal.
        previousMode = this.shadowMode;
        this.shadowMode = currentMode;
        // Cancels any pending run, whether a transition end or an animation frame, so only the new
        // mode's delayed call remains.
        removeCallbacks(this);

        // Each branch posts run after 500 ms to end the transition. A mode other than 0, 1 or 2
        // posts nothing, so previousMode stays behind and only the dim layer is drawn.
        if (1 == currentMode) {
            shadowPath.reset();
            shadowPath.moveTo(paperRect.left, paperRect.top);
            shadowPath.lineTo(paperRect.right, paperRect.top);
            shadowPath.lineTo(paperRect.right, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.top);
            postDelayed(this, 500);
            invalidate();
        }

        else if (2 == currentMode) {

            // The done icon is decoded and scaled to 48 dp wide on every entry into mode 2.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.capture_double_done);
            float iconScale = 48.f * density / bitmap.getWidth();
            Matrix iconMatrix = new Matrix();
            iconMatrix.postScale(iconScale, iconScale);
            doneIcon = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), iconMatrix, false);

            doubleTips = getResources().getStringArray(R.array.capture_double_tip);
            // Each box is as wide as the window, with a 303:191 width-to-height ratio. In the
            // example that is 990 * 191 / 303, about 624, so upperRect covers 135..759 and
            // lowerRect covers 912..1536.
            float boxHeight = (paperRect.right - paperRect.left) * 191.f/303.f;
            upperRect = new Rect(paperRect.left, paperRect.top, paperRect.right, paperRect.top +(int) boxHeight);
            lowerRect = new Rect(paperRect.left, paperRect.bottom -(int) boxHeight, paperRect.right, paperRect.bottom);

            postDelayed(this, 500);
            invalidate();
        }

        else if (currentMode == 0) {
            // Resets the choice and the scale so the settled outline of all three sizes, with
            // badges, is built at once without animation.
            selection = 0;
            currentScale = 1.f;
            targetScale = 1.f;
            buildPath(currentScale, true);
            postDelayed(this, 500);

            invalidate();
        }

    }

    public int getShadowMode() {
        return shadowMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The first call after setShadowMode only ends the transition and returns, unless a tap has
     * ended it. Later calls are animation frames.
     */
    @Override
    public void run() {
        // Only ends a mode transition. No frame is posted, so a call that ends a transition never
        // also steps an animation.
        if (previousMode != shadowMode) {
            previousMode = shadowMode;
            invalidate();
            return;
        }

        // Finished when currentScale has reached or passed targetScale in the direction of travel.
        // With start equal to target, as after choosing the full size, this holds on the first
        // call.
        if ((startScale <= targetScale && currentScale >= targetScale)
                || (startScale >= targetScale && currentScale <= targetScale)) {
            currentScale = targetScale;
            // With a size chosen it settles to a plain outline of the full window; with none, the
            // three-size outline with badges is rebuilt.
            if (selection != 0) {
                shadowPath.reset();
                shadowPath.moveTo(paperRect.left, paperRect.top);
                shadowPath.lineTo(paperRect.right, paperRect.top);
                shadowPath.lineTo(paperRect.right, paperRect.bottom);
                shadowPath.lineTo(paperRect.left, paperRect.bottom);
                shadowPath.lineTo(paperRect.left, paperRect.top);
                invalidate();
            } else {
                buildPath(currentScale, true);
                invalidate();
            }
        } else {
            // Each frame moves a tenth of the whole distance, so an animation takes about ten
            // frames 12 ms apart. For the small size, 0.5 to 1 moves in steps of 0.05.
            currentScale += (targetScale - startScale) / 10.f;
            // Float steps can overshoot or fall short, so the value is set to exactly targetScale.
            // buildPath and drawSelection compare the two for equality.
            if ((startScale < targetScale && currentScale >= targetScale)
                    || (startScale > targetScale && currentScale <= targetScale)) {
                currentScale = targetScale;
            }
            buildPath(currentScale, false);
            invalidate();
            postDelayed(this, 12);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While a mode switch is pending, only the dim layer is drawn, with no window cut out.
        if (previousMode != shadowMode) {
            canvas.drawColor(Color.argb(180, 0, 0, 0));
            return;
        }

        if (previousMode == 1) {
            canvas.drawColor(Color.argb(180, 0, 0, 0));
            // Cuts the paper window out of the dim layer, then outlines it and writes the tip
            // below it.
            canvas.drawRect(paperRect, clearPaint);

            strokePaint.setColor(Color.WHITE);
            canvas.drawPath(shadowPath, strokePaint);

            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(themeTips[1], getWidth() / 2,
                    paperRect.bottom + 7.f * density - textPaint.ascent(), textPaint);

        } else if (previousMode == 2) {

            // The first image is drawn before the dim layer, so it stays visible but darker.
            if (upperFace != null){
                canvas.drawBitmap(upperFace, upperRect.left, upperRect.top, null);
            }

            canvas.drawColor(Color.argb(180, 0, 0, 0));
            // Before the first image, the upper window is cleared and outlined in white as the
            // active one, and the lower window is grey.
            if (upperFace == null) {
                canvas.drawRect(upperRect, clearPaint);

                shadowPath.reset();
                shadowPath.moveTo(upperRect.left, upperRect.top);
                shadowPath.lineTo(upperRect.right, upperRect.top);
                shadowPath.lineTo(upperRect.right, upperRect.bottom);
                shadowPath.lineTo(upperRect.left, upperRect.bottom);
                shadowPath.lineTo(upperRect.left, upperRect.top);

                strokePaint.setColor(Color.WHITE);
                canvas.drawPath(shadowPath, strokePaint);

                shadowPath.reset();
                shadowPath.moveTo(lowerRect.left, lowerRect.top);
                shadowPath.lineTo(lowerRect.right, lowerRect.top);
                shadowPath.lineTo(lowerRect.right, lowerRect.bottom);
                shadowPath.lineTo(lowerRect.left, lowerRect.bottom);
                shadowPath.lineTo(lowerRect.left, lowerRect.top);

                strokePaint.setColor(Color.parseColor("#FF686868"));
                canvas.drawPath(shadowPath, strokePaint);

                textPaint.setTextAlign(Paint.Align.CENTER);

                textPaint.setColor(Color.WHITE);
                canvas.drawText(doubleTips[0], (upperRect.right + upperRect.left) / 2.f,
                        upperRect.bottom - textPaint.ascent() + 5.f * density, textPaint);

                textPaint.setColor(Color.parseColor("#FF686868"));
                canvas.drawText(doubleTips[1], (lowerRect.right + lowerRect.left) / 2.f,
                        lowerRect.bottom - textPaint.ascent() + 5.f * density, textPaint);
            } else {

                // After the first image the roles swap: the lower window is cleared and white, and
                // the upper one is grey and marked done.
                canvas.drawRect(lowerRect, clearPaint);

                shadowPath.reset();
                shadowPath.moveTo(upperRect.left, upperRect.top);
                shadowPath.lineTo(upperRect.right, upperRect.top);
                shadowPath.lineTo(upperRect.right, upperRect.bottom);
                shadowPath.lineTo(upperRect.left, upperRect.bottom);
                shadowPath.lineTo(upperRect.left, upperRect.top);

                strokePaint.setColor(Color.parseColor("#FF686868"));
                canvas.drawPath(shadowPath, strokePaint);

                // The upper face is captured: mark it with the done icon
                canvas.drawBitmap(doneIcon, (upperRect.right + upperRect.left)/2 - doneIcon.getWidth()/2,
                        (upperRect.bottom + upperRect.top) / 2 - doneIcon.getHeight()/2,
                        null);

                shadowPath.reset();
                shadowPath.moveTo(lowerRect.left, lowerRect.top);
                shadowPath.lineTo(lowerRect.right, lowerRect.top);
                shadowPath.lineTo(lowerRect.right, lowerRect.bottom);
                shadowPath.lineTo(lowerRect.left, lowerRect.bottom);
                shadowPath.lineTo(lowerRect.left, lowerRect.top);

                strokePaint.setColor(Color.WHITE);
                canvas.drawPath(shadowPath, strokePaint);

                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(Color.parseColor("#FF686868"));
                canvas.drawText(doubleTips[0], (upperRect.right + upperRect.left) / 2.f,
                        upperRect.bottom - textPaint.ascent() + 5.f * density, textPaint);

                textPaint.setColor(Color.WHITE);
                canvas.drawText(doubleTips[1], (lowerRect.right + lowerRect.left) / 2.f,
                        lowerRect.bottom - textPaint.ascent() + 5.f * density, textPaint);
            }
        } else if (previousMode == 0) {
            canvas.drawColor(Color.argb(180, 0, 0, 0));
            drawSelection(canvas);
        }
    }

    private void drawSelection(Canvas canvas) {
        // No size chosen: the path from buildPath is drawn grey over the dim layer, with no window
        // cleared.
        if (selection == 0) {
            strokePaint.setColor(Color.parseColor("#FF686868"));
            canvas.drawPath(shadowPath, strokePaint);

            // Labels and the tip appear only once the animation has settled, so no text sits on a
            // moving outline.
            if (currentScale == targetScale) {
                textPaint.setColor(Color.parseColor("#FF686868"));
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sizeNames[1], paperRect.left + 5.f * density,
                        paperRect.top + 5f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sizeNames[2], mediumRect.left + 5.f * density,
                        mediumRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sizeNames[3], smallRect.left + 5.f * density,
                        smallRect.top + 5f * density - textPaint.ascent(), textPaint);

                if (targetScale == currentScale) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    // Names are right-aligned 17 dp from each rect's right edge and placed 10 dp
                    // lower, which puts them inside the badge that buildPath draws there.
                    canvas.drawText(paperNames[1], paperRect.right - 12.f * density - 5.f * density,
                            paperRect.top + 10.f * density - textPaint.ascent(), textPaint);

                    canvas.drawText(paperNames[2], mediumRect.right - 12.f * density - 5.f * density,
                            mediumRect.top + 10.f * density - textPaint.ascent(), textPaint);

                    canvas.drawText(paperNames[3], smallRect.right - 12.f * density - 5.f * density,
                            smallRect.top + 10.f * density - textPaint.ascent(), textPaint);
                }

                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(paperTips[0], getWidth() / 2, paperRect.bottom + 7.f * density - textPaint.ascent(),
                        textPaint);
            }

        } else if (selection == 1) {

            // The window is cleared only after the animation ends; while it runs, the outline
            // moves over the full dim layer.
            if (currentScale == targetScale) {
                canvas.drawRect(paperRect, clearPaint);
            }

            strokePaint.setColor(Color.WHITE);
            canvas.drawPath(shadowPath, strokePaint);

            if (currentScale == targetScale) {
                textPaint.setColor(Color.WHITE);

                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sizeNames[1], paperRect.left + 5.f * density,
                        paperRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(paperNames[1], paperRect.right - 5.f * density,
                        paperRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(paperTips[1], getWidth() / 2, paperRect.bottom + 7.f * density - textPaint.ascent(),
                        textPaint);
            }

            // The hint sits at the window's bottom-left corner, where handleTouch reads a tap as a
            // request to choose again.
            canvas.drawBitmap(hintBitmap, paperRect.left, paperRect.bottom - hintBitmap.getHeight(),
                    null);

        } else if (selection == 2) {

            if (currentScale == targetScale) {
                canvas.drawRect(paperRect, clearPaint);
            }

            strokePaint.setColor(Color.WHITE);
            canvas.drawPath(shadowPath, strokePaint);

            if (currentScale == targetScale) {

                textPaint.setColor(Color.WHITE);

                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sizeNames[2], paperRect.left + 5.f * density,
                        paperRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(paperNames[2], paperRect.right - 5.f * density,
                        paperRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(paperTips[2], getWidth() / 2, paperRect.bottom + 7.f * density - textPaint.ascent(),
                        textPaint);
            }

            canvas.drawBitmap(hintBitmap, paperRect.left, paperRect.bottom - hintBitmap.getHeight(),
                    null);

        } else if (selection == 3) {

            if (currentScale == targetScale) {
                canvas.drawRect(paperRect, clearPaint);
            }

            strokePaint.setColor(Color.WHITE);
            canvas.drawPath(shadowPath, strokePaint);

            if (currentScale == targetScale) {
                textPaint.setColor(Color.WHITE);

                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sizeNames[3], paperRect.left + 5.f * density,
                        paperRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(paperNames[3], paperRect.right - 5.f * density,
                        paperRect.top + 5.f * density - textPaint.ascent(), textPaint);

                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(paperTips[3], getWidth() / 2, paperRect.bottom + 7.f * density - textPaint.ascent(),
                        textPaint);
            }

            canvas.drawBitmap(hintBitmap, paperRect.left, paperRect.bottom - hintBitmap.getHeight(), null);
        }
    }

    /**
     * When settled it outlines the full window and, with no size chosen, adds the medium and small
     * windows. During an animation it outlines one rect scaled by currentScale from the
     * bottom-left corner. The currentScale parameter hides the field of the same name, and callers
     * pass that field.
     */
    private void buildPath(float currentScale, boolean addArc) {

        RectF arcRect = new RectF(0.f, 0.f, 0.f, 0.f);
        float arcRadius = 24.f * density;
        float arcOffset = 24.f * density;

        shadowPath.reset();

        if (targetScale == currentScale) {
            shadowPath.moveTo(paperRect.left, paperRect.top);
            shadowPath.lineTo(paperRect.right, paperRect.top);
            shadowPath.lineTo(paperRect.right, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.top);
        }

        if (targetScale != currentScale) {

            // At scale 0.75 in the example window, the outline runs from (45, 485.25) to (787.5,
            // 1536), anchored bottom-left like the size rects.
            shadowPath.moveTo(paperRect.left, paperRect.bottom - paperRect.height() * currentScale);
            shadowPath.lineTo(paperRect.left + paperRect.width() * currentScale,
                    paperRect.bottom - paperRect.height() * currentScale);
            shadowPath.lineTo(paperRect.left + paperRect.width() * currentScale, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.bottom);
            shadowPath.lineTo(paperRect.left, paperRect.bottom - paperRect.height() * currentScale);
        }

        // Each badge is a pill. A right half-circle of 24 dp diameter runs clockwise from its top,
        // a line goes 24 dp left, a left half-circle goes back up, and a line closes it. The pill
        // is 48 dp wide and 24 dp tall, with its right edge 5 dp inside the rect and its top 5 dp
        // below the rect's top.
        if (addArc) {
            arcRect.left = paperRect.right - arcRadius - 5.f * density;
            arcRect.top = paperRect.top + 5.f * density;
            arcRect.right = arcRect.left + arcRadius;
            arcRect.bottom = arcRect.top + arcRadius;

            shadowPath.moveTo(arcRect.left + 0.5f * arcRadius, arcRect.top);
            shadowPath.arcTo(arcRect, 270.f, 180.f);
            shadowPath.lineTo(arcRect.left + 0.5f * arcRadius - arcOffset, arcRect.bottom);
            arcRect.right -= arcOffset;
            arcRect.left -= arcOffset;
            shadowPath.arcTo(arcRect, 90.f, 180.f);
            shadowPath.lineTo(arcRect.left + arcOffset + 0.5f * arcRadius, arcRect.top);
        }

        // Medium and small need only their top and right edges, since their left and bottom edges
        // lie on the paper outline.
        if (targetScale == currentScale && selection == 0) {
            shadowPath.moveTo(mediumRect.left, mediumRect.top);
            shadowPath.lineTo(mediumRect.right, mediumRect.top);
            shadowPath.lineTo(mediumRect.right, mediumRect.bottom);
        }

        if (addArc) {
            arcRect.left = mediumRect.right - arcRadius - 5.f * density;
            arcRect.top = mediumRect.top + 5.f * density;
            arcRect.right = arcRect.left + arcRadius;
            arcRect.bottom = arcRect.top + arcRadius;

            shadowPath.moveTo(arcRect.left + 0.5f * arcRadius, arcRect.top);
            shadowPath.arcTo(arcRect, 270.f, 180.f);
            shadowPath.lineTo(arcRect.left + 0.5f * arcRadius - arcOffset, arcRect.bottom);
            arcRect.right -= arcOffset;
            arcRect.left -= arcOffset;
            shadowPath.arcTo(arcRect, 90.f, 180.f);
            shadowPath.lineTo(arcRect.left + arcOffset + 0.5f * arcRadius, arcRect.top);
        }

        if (targetScale == currentScale && selection == 0) {
            shadowPath.moveTo(smallRect.left, smallRect.top);
            shadowPath.lineTo(smallRect.right, smallRect.top);
            shadowPath.lineTo(smallRect.right, smallRect.bottom);
        }

        if (addArc) {
            arcRect.left = smallRect.right - arcRadius - 5.f * density;
            arcRect.top = smallRect.top + 5.f * density;
            arcRect.right = arcRect.left + arcRadius;
            arcRect.bottom = arcRect.top + arcRadius;

            shadowPath.moveTo(arcRect.left + 0.5f * arcRadius, arcRect.top);
            shadowPath.arcTo(arcRect, 270.f, 180.f);
            shadowPath.lineTo(arcRect.left + 0.5f * arcRadius - arcOffset, arcRect.bottom);
            arcRect.right -= arcOffset;
            arcRect.left -= arcOffset;
            shadowPath.arcTo(arcRect, 90.f, 180.f);
            shadowPath.lineTo(arcRect.left + arcOffset + 0.5f * arcRadius, arcRect.top);
        }
    }

    /**
     * The first image at upperRect size, or null before one is set.
     */
    public Bitmap getDoubleFace() {
        return upperFace;
    }

    /**
     * A null bitmap is ignored. This reads upperRect, which is built only on entering mode 2.
     */
    public void setDoubleFace(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        Bitmap finalBitmap;

        // A portrait bitmap is turned 90 degrees counterclockwise so it lies wide like the boxes;
        // a square one is left as it is.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(-90.f);
            finalBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, false);
        } else {
            finalBitmap = bitmap;
        }

        // Width and height are scaled separately to fill upperRect exactly, so the aspect ratio is
        // not kept.
        float resizeWidth = (float) upperRect.width() / finalBitmap.getWidth();
        float resizeHeight = (float) upperRect.height() / finalBitmap.getHeight();
        Matrix resizeMatrix = new Matrix();
        resizeMatrix.postScale(resizeWidth, resizeHeight);
        upperFace = Bitmap.createBitmap(finalBitmap, 0, 0,
                finalBitmap.getWidth(), finalBitmap.getHeight(), resizeMatrix, false);
        invalidate();
    }

    /**
     * Takes half the image height: the top half before the first image, and rows from 40% to 90%
     * of the height after it. A 1000-pixel-tall image gives rows 0..499 first, then rows 400..899.
     */
    public Bitmap cropHalf(Bitmap origin) {
        if (upperFace == null) {
            return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight() / 2);
        } else {
            return Bitmap.createBitmap(origin, 0, origin.getHeight() * 2 / 5, origin.getWidth(), origin.getHeight() / 2);
        }
    }

    /**
     * Returns null when there is no first image yet or when given null. Otherwise it stores the
     * second image, redraws, and returns a new bitmap the size of paperRect.
     */
    public Bitmap composeDoubleFace(Bitmap bitmap) {
        if (upperFace == null || bitmap == null) {
            return null;
        }

        Bitmap finalBitmap;

        if (bitmap.getWidth() < bitmap.getHeight()) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(-90.f);
            finalBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, false);
        } else {
            finalBitmap = bitmap;
        }

        float resizeWidth = (float) lowerRect.width() / finalBitmap.getWidth();
        float resizeHeight = (float) lowerRect.height() / finalBitmap.getHeight();
        Matrix resizeMatrix = new Matrix();
        resizeMatrix.postScale(resizeWidth, resizeHeight);
        lowerFace = Bitmap.createBitmap(finalBitmap, 0, 0,
                finalBitmap.getWidth(), finalBitmap.getHeight(), resizeMatrix, false);
        invalidate();

        // Uses the first image's pixel config. The white fill shows in the gap between the two
        // images, which in the example is 777 - 624 = 153 pixels tall.
        Bitmap combinedBitmap =
                Bitmap.createBitmap(paperRect.right - paperRect.left, paperRect.bottom - paperRect.top, upperFace.getConfig());
        Canvas combineCanvas = new Canvas(combinedBitmap);
        combineCanvas.drawColor(Color.WHITE);
        combineCanvas.drawBitmap(upperFace, 0, 0, null);
        // The second image is placed flush with the bottom, mirroring where lowerRect sits in the
        // window.
        combineCanvas.drawBitmap(lowerFace, 0, combinedBitmap.getHeight() - lowerFace.getHeight(), null);

        return combinedBitmap;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

}
