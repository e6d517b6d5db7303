/*
 * Draws a dimmed paper overlay on which the user picks one of three sizes, and animates the
 * choice. handleTouch sets restScale, targetScale and currentScale and posts run. run steps
 * currentScale every 15ms and calls updateOutline to rebuild outlinePath. drawPanel then chooses a
 * layout by matching currentScale against restScale. The same run also serves the 500ms delayed
 * visibility update, told apart by whether an animation is in progress; resting layouts push a tip
 * through the parent CapturePreviewFrameLayout, and getPaperScale exposes currentScale to it.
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
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.academe.R;

/**
 * Overlay for choosing a paper size. Three nested outlines share the paper's left and bottom
 * edges. Tapping one animates a rectangle from the bottom-left corner, which settles where
 * restScale is 0.88, 0.7 or 0.5. restScale and currentScale both 0 means no size is chosen.
 */
public class CapturePreviewFourModeView extends View implements Runnable{

    private Rect paperA4Rect = new Rect();  //最大的区域
    private Rect paper16KRect = new Rect();
    private Rect paperA6Rect = new Rect();

    /**
     * Sized in onSizeChanged to the scaled icon, at the paper's bottom-left corner. A tap inside
     * it while a size is chosen starts the reset animation.
     */
    private Rect iconRect = new Rect(); //左下角icon区域

    private Paint strokePaint = new Paint();
    private Paint clearPaint = new Paint();
    private Paint textPaint = new Paint();
    private Path outlinePath = new Path();
    /**
     * Once a step would reach or pass this value, run snaps currentScale to restScale and stops
     * animating.
     */
    private float targetScale = 1.0f;  //目标的缩放比率
    private float restScale = 0;       //动画结束后停留的缩放比率
    private float currentScale = 0;    //当前的缩放比率
    private float density = 2;
    /**
     * Lags getVisibility by 500ms after the view is shown, through run; drawPanel and handleTouch
     * both wait on it.
     */
    private int  visibleState = View.INVISIBLE;

    private Bitmap iconBitmap;
    /**
     * Only entries 1 to 3 are read, so the array needs at least four items.
     */
    private String[] paperNames;



    public CapturePreviewFourModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        clearPaint.setColor(0xffffffff);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f * density);

        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(10 * density);

        paperNames = context.getResources().getStringArray(R.array.capture_paper_name);

        Bitmap bitmap = BitmapFactory.decodeResource( context.getResources() , R.drawable.capture_theme_size);
        Matrix matrix = new Matrix();
        // Scaled to 77dp tall, keeping its aspect ratio; iconRect takes its size from the result.
        float scale = 77 * density/bitmap.getHeight();
        matrix.postScale(scale, scale);
        iconBitmap = Bitmap.createBitmap(bitmap , 0 , 0 , bitmap.getWidth() , bitmap.getHeight() , matrix , false);
    }

    public CapturePreviewFourModeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePreviewFourModeView(Context context) {
        this(context, null);
    }

    @Override
    public void setVisibility(int visibility) {
        removeCallbacks(this);
        if (visibility == View.VISIBLE) {
            postDelayed(this, 500);
        }
        // Hiding forgets the chosen size: both scales drop to 0, and the outline returns to the
        // unchosen set of three.
        if (View.GONE == visibility && visibleState != visibility) {
            visibleState = visibility;
            restScale = 0;
            currentScale = 0;
            updateOutline();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same paper layout as the double view: with h = 1000 and density 2 the paper is about
        // 462x654 at top 90. 16K is 88% wide and starts 12% down. A6 is half as wide and starts
        // halfway down.
        if (h > 0) {
            float paperHeight = h - 173 * density;
            float paperWidth = 1785 * paperHeight / 2526f;
            float paperTop = 45 * density;
            float paperLeft = (w - paperWidth) / 2;
            float paperRight = paperLeft + paperWidth;
            float paperBottom = paperHeight + paperTop;

            paperA4Rect.set((int) paperLeft, (int) paperTop, (int) (paperLeft + paperWidth),
                    (int) paperBottom);
            paper16KRect.set((int) paperLeft, (int) (paperTop + paperHeight * 0.12f),
                    (int) (paperLeft + paperWidth * 0.88f), (int) paperBottom);
            paperA6Rect.set((int) paperLeft, (int) (paperTop + paperHeight * 0.5f),
                    (int) (paperLeft + paperWidth * 0.5f), (int) paperBottom);

            // Uses the scaled icon's pixel size, so the rect matches exactly what drawPanel
            // paints.
            iconRect.set((int)paperLeft , (int)(paperBottom - iconBitmap.getHeight()) , (int)(paperLeft + iconBitmap.getWidth()) , (int)paperBottom);

            // Rebuilds the outline for the new rects without changing the current choice.
            updateOutline();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.argb(180, 21, 21, 21));
        // outlinePath stays empty until updateOutline first runs, so before layout only the wash
        // is drawn.
        if (visibleState == View.VISIBLE && !outlinePath.isEmpty()) {
            drawPanel(canvas);
        }
    }

    @Override
    public void run() {
        // currentScale equal to restScale means no animation is running, so this is the delayed
        // visibility update.
        if (currentScale == restScale) {
            visibleState = getVisibility();
            invalidate();
        } else {
            // Steps of 0.02 every 15ms. The step that would reach or pass targetScale instead
            // snaps to restScale and stops posting. A6 climbs from 0.52 to about 0.98, roughly 24
            // frames or 360ms, then settles at 0.5.
            if (currentScale < targetScale && (currentScale + 0.02f) >= targetScale) {
                currentScale = restScale;
                updateOutline();
                return;
            }

            if (currentScale > targetScale && (currentScale - 0.02f) <= targetScale) {
                currentScale = restScale;
                updateOutline();
                return;
            }

            // Moves one 0.02 step toward targetScale; the two checks above make sure this step
            // never lands on or past it.
            currentScale = currentScale < targetScale ? currentScale + 0.02f : currentScale - 0.02f;

            updateOutline();
            postDelayed(this, 15);
        }
    }

    private void updateOutline() {
        // Mid-animation the outline is a single rectangle anchored at the paper's bottom-left
        // corner, sized at currentScale of the paper's width and height. At 0.6 on a 462x654 paper
        // it is about 277x392.
        if (currentScale != restScale) {
            outlinePath.reset();
            outlinePath.moveTo(paperA4Rect.left ,
                paperA4Rect.bottom - paperA4Rect.height() * currentScale);
            outlinePath.lineTo(paperA4Rect.left + paperA4Rect.width() * currentScale,
                    paperA4Rect.bottom - paperA4Rect.height() * currentScale);

            outlinePath.lineTo(
                paperA4Rect.left + paperA4Rect.width() * currentScale, paperA4Rect.bottom);
            outlinePath.lineTo(paperA4Rect.left, paperA4Rect.bottom);
            outlinePath.lineTo(paperA4Rect.left,
                paperA4Rect.bottom - paperA4Rect.height() * currentScale);

            invalidate();
        } else {
            // At rest the full paper outline is drawn. Only the unchosen state adds 16K and A6, and
            // only their top and right edges, since their other edges coincide with the paper's.
            outlinePath.reset();
            outlinePath.moveTo(paperA4Rect.left, paperA4Rect.top);
            outlinePath.lineTo(paperA4Rect.right, paperA4Rect.top);
            outlinePath.lineTo(paperA4Rect.right, paperA4Rect.bottom);
            outlinePath.lineTo(paperA4Rect.left, paperA4Rect.bottom);
            outlinePath.lineTo(paperA4Rect.left, paperA4Rect.top);

            if (currentScale == 0) {
                outlinePath.moveTo(paper16KRect.left, paper16KRect.top);
                outlinePath.lineTo(paper16KRect.right, paper16KRect.top);
                outlinePath.lineTo(paper16KRect.right, paper16KRect.bottom);

                outlinePath.moveTo(paperA6Rect.left, paperA6Rect.top);
                outlinePath.lineTo(paperA6Rect.right, paperA6Rect.top);
                outlinePath.lineTo(paperA6Rect.right, paperA6Rect.bottom);
            }

            invalidate();
        }
    }

    private void drawPanel(Canvas canvas) {

        // Resting states are matched by exact float equality against the values handleTouch
        // assigns to restScale. Changing one of those constants means changing the matching branch
        // here.
        if (currentScale == restScale && currentScale == 0) {
            // Unchosen state, all in grey. Each of the three outlines gets its dimensions at its
            // top-left and its name from paperNames at its top-right, inset 17dp.
            strokePaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawPath(outlinePath, strokePaint);

            textPaint.setColor(Color.parseColor("#FF666666"));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("210x297mm", paperA4Rect.left + 5 * density,
                paperA4Rect.top + 5 * density - textPaint.ascent(), textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("185x260mm", paper16KRect.left + 5 * density,
                    paper16KRect.top + 5 * density - textPaint.ascent(), textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("105x148mm", paperA6Rect.left + 5 * density,
                    paperA6Rect.top + 5 * density - textPaint.ascent(), textPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(paperNames[1], paperA4Rect.right - 12 * density- 5 * density,
                paperA4Rect.top + 10 * density - textPaint.ascent(), textPaint);

            canvas.drawText(paperNames[2], paper16KRect.right - 12 * density - 5 * density,
                    paper16KRect.top + 10 * density - textPaint.ascent(), textPaint);

            canvas.drawText(paperNames[3], paperA6Rect.right - 12 * density - 5 * density,
                    paperA6Rect.top + 10 * density - textPaint.ascent(), textPaint);

            // The tip is pushed on every draw in this state, not just on entering it, and only
            // when the direct parent is a CapturePreviewFrameLayout.
            if (getParent() instanceof CapturePreviewFrameLayout) {
                ((CapturePreviewFrameLayout)
                    getParent()).showTip(getResources()
                        .getString(R.string.capture_theme_paper_tip_none));
            }
        } else if (currentScale == restScale && currentScale == 0.88f) {
            // Chosen states clear the whole paper area to transparent through the wash, outline it
            // in white and draw the reset icon. Labels for the chosen size go at the full paper's
            // corners, not at the smaller rect's.
            strokePaint.setColor(0xffffffff);
            canvas.drawRect(paperA4Rect , clearPaint);
            canvas.drawPath(outlinePath, strokePaint);

            canvas.drawBitmap(iconBitmap , iconRect.left , iconRect.top , null);



            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("210x297mm", paperA4Rect.left + 5 * density,
                    paperA4Rect.top + 5 * density - textPaint.ascent(), textPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(paperNames[1], paperA4Rect.right - 5 * density,
                    5 * density + paperA4Rect.top - textPaint.ascent(), textPaint);

            if (getParent() instanceof CapturePreviewFrameLayout) {
                String a4Tip = getResources().getString(R.string.capture_theme_paper_tip_a4);
                ((CapturePreviewFrameLayout) getParent()).showTip(a4Tip);
            }
            // 16K
        } else if (currentScale == restScale && currentScale == 0.7f) {
            strokePaint.setColor(0xffffffff);
            canvas.drawRect(paperA4Rect , clearPaint);
            canvas.drawPath(outlinePath, strokePaint);

            canvas.drawBitmap(iconBitmap , iconRect.left , iconRect.top , null);

            textPaint.setColor(0xffffffff);

            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("185x260mm", paperA4Rect.left + 5 * density,
                    paperA4Rect.top + 5 * density - textPaint.ascent(), textPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(paperNames[2], paperA4Rect.right - 5 * density,
                    5 * density + paperA4Rect.top - textPaint.ascent(), textPaint);

            if (getParent() instanceof CapturePreviewFrameLayout) {
                String tip16K = getResources().getString(R.string.capture_theme_paper_tip_16);
                ((CapturePreviewFrameLayout) getParent()).showTip(tip16K);
            }
        } else if (currentScale == restScale && currentScale == 0.5f) {
            strokePaint.setColor(0xffffffff);
            canvas.drawRect(paperA4Rect , clearPaint);
            canvas.drawPath(outlinePath, strokePaint);

            canvas.drawBitmap(iconBitmap , iconRect.left , iconRect.top , null);

            textPaint.setColor(0xffffffff);

            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("105x148mm", paperA4Rect.left + 5 * density,
                    paperA4Rect.top + 5 * density - textPaint.ascent(), textPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(paperNames[3], paperA4Rect.right - 5 * density,
                    5 * density + paperA4Rect.top - textPaint.ascent(), textPaint);

            if (getParent() instanceof CapturePreviewFrameLayout) {
                String a6Tip = getResources().getString(R.string.capture_theme_paper_tip_a6);
                ((CapturePreviewFrameLayout) getParent()).showTip(a6Tip);
            }
        } else {
            // Mid-animation there is only the moving white outline over the wash, and no tip is
            // sent.
            strokePaint.setColor(0xffffffff);
            canvas.drawPath(outlinePath, strokePaint);
        }

    }



    /**
     * Returns true when the tap is consumed. Taps are ignored while the view is hidden, during the
     * 500ms delay, and while an animation runs.
     */
    public boolean handleTouch(MotionEvent event) {
        if (getVisibility() != VISIBLE
            || visibleState != VISIBLE || currentScale != restScale) {
            return false;
        }

        // A reset needs a chosen size (currentScale not 0) and a tap inside iconRect.
        boolean canResetScale = (currentScale != 0) &&
            iconRect.contains((int)event.getX(),(int)event.getY());


        if(canResetScale){
            // The reset animates down from the full paper. currentScale jumps to 1 and falls by
            // 0.02 per step until the next step would reach the old resting scale, and then run
            // snaps it to 0. From A4 (0.88) that is about 1, 0.98, 0.96, 0.94, 0.92, 0.90, then 0.
            targetScale = currentScale;
            //reset
            restScale = 0 ;
            currentScale = 1 ;
            removeCallbacks(this);
            postDelayed(this, 15);

            return true ;
        }



        // A size is chosen and the tap missed the icon, so the event is left unconsumed.
        if(currentScale != 0){
            return false ;
        }

        // The rects are nested, so the smallest is tested first; a tap in A6 also lies in 16K and
        // A4.
        if (paperA6Rect.contains((int) event.getX(), (int) event.getY())) {
            targetScale = 1;
            restScale = 0.5f;
            // Starts one 0.02 step above restScale and animates up to targetScale 1 before
            // settling.
            currentScale = 0.52f;
            removeCallbacks(this);
            postDelayed(this, 15);
        } else if (paper16KRect.contains((int) event.getX(), (int) event.getY())) {
            targetScale = 1;
            restScale = 0.7f;
            currentScale = 0.71999997f;
            removeCallbacks(this);
            postDelayed(this, 15);
        } else if (paperA4Rect.contains((int) event.getX(), (int) event.getY())) {
            // A4 is the full paper, so there is no growth animation: both scales are set directly
            // and the chosen layout shows at once.
            restScale = 0.88f;
            currentScale = 0.88f;
            updateOutline();
        }

        // In the unchosen state every tap is consumed, even one outside the paper.
        return true;
    }

    /**
     * Mid-animation this is an in-between value, not the chosen size. It is 0 only when no size is
     * chosen, which includes the end of a reset.
     */
    public float getPaperScale() {
        return currentScale;
    }


}
