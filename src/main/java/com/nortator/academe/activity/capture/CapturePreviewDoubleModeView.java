/*
 * Shows a two-slot capture guide over the camera preview: a dim wash with two rounded slots
 * stacked on a paper-shaped area. onSizeChanged lays out upperRect and lowerRect and builds their
 * outline paths. onDraw paints any captured halves, then the wash, then each slot's outline, tip
 * and done icon. Captures arrive in order through mergeHalves: the first fills the upper slot, and
 * the second fills the lower one and returns a picture combining both. Slots appear only after run
 * copies the view's visibility into visibleState, 500ms after it is shown, and going GONE drops
 * both halves.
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
import android.util.DisplayMetrics;
import android.view.View;

import com.nortator.academe.R;

public class CapturePreviewDoubleModeView extends View implements Runnable {

    /**
     * Rounded, slot-sized copies of the captured halves. upperBitmap being null is what marks the
     * first capture as still pending, and every branch in mergeHalves, cropForPreview and the
     * panel drawing keys off it.
     */
    private Bitmap upperBitmap,lowerBitmap;
    private Rect upperRect = new Rect();
    private Path upperPath = new Path();
    private Rect lowerRect = new Rect();  //下半区域
    private Path lowerPath = new Path();
    private Paint strokePaint = new Paint();
    private Paint clearPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Replaced by the display density in the constructor; every dp size in this class is
     * multiplied by it.
     */
    private float density = 2;
    /**
     * Lags the real visibility: run sets it 500ms after the view is shown, so until then onDraw
     * shows only the wash, without slots or bitmaps. Only a change into GONE is copied at once, in
     * setVisibility.
     */
    private int visibleState = View.INVISIBLE;
    private String upTip , downTip;

    private Bitmap doneIcon;


    public CapturePreviewDoubleModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // Under CLEAR the colour plays no part; drawing with this paint zeroes the pixels, which
        // punches a transparent hole through the wash.
        clearPaint.setColor(0xffffffff);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f * density);

        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        upTip = context.getString(R.string.capture_theme_double_tip_up);
        downTip = context.getString(R.string.capture_theme_double_tip_down);

        Bitmap rawDone = BitmapFactory.decodeResource(getResources() , R.drawable.capture_double_done);
        Matrix matrix ;

        // The icon is scaled so its width becomes 48dp, keeping its aspect ratio; with density 2
        // and a 96px-wide resource the scale is exactly 1.
        float defaultWidth = 48 ;
        float scale = defaultWidth * density / rawDone.getWidth();

        matrix = new Matrix();
        matrix.postScale(scale , scale);
        doneIcon = Bitmap.createBitmap(rawDone , 0 , 0 , rawDone.getWidth() , rawDone.getHeight() , matrix, false);

    }

    public CapturePreviewDoubleModeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePreviewDoubleModeView(Context context) {
        this(context, null);
    }



    @Override
    public void setVisibility(int visibility) {
        // Any pending delayed update is dropped first, so rapid show and hide calls leave at most
        // one run queued.
        removeCallbacks(this);
        if (visibility == View.VISIBLE) {
            // run copies VISIBLE into visibleState after 500ms; until then onDraw draws the wash
            // alone.
            postDelayed(this, 500);
        }
        // Only the change into GONE clears state. INVISIBLE keeps the halves, and a repeated GONE
        // does not clear again.
        if (View.GONE == visibility && visibleState != visibility) {
            visibleState = visibility;
            clearBitmaps();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rects are rebuilt on any size change with a positive height, so a width-only change
        // centres them again. With h = 1000 and density 2: paperHeight = 1000 - 346 = 654,
        // paperWidth = 1785 * 654 / 2526 ≈ 462, top 90, bottom 744.
        if (h > 0) {
            float paperHeight = h - 173 * density;
            float paperWidth = 1785 * paperHeight / 2526f;
            float paperTop = 45 * density;
            float paperLeft = (w - paperWidth) / 2;
            float paperRight = paperLeft + paperWidth;
            float paperBottom = paperHeight + paperTop;

            float slotWidth = paperRight-paperLeft;
            // Slots take the paper's full width and a fixed 191:303 height-to-width ratio. The
            // upper slot starts at the paper top and the lower one ends at the paper bottom.
            // Continuing the example, a 462px-wide slot is about 291px tall, so the slots span
            // rows 90 to 381 and 452 to 744.
            float slotHeight = (slotWidth * 191f) / 303f;
            upperRect.set((int) paperLeft, (int) paperTop, (int) paperRight, (int) (paperTop + slotHeight));
            lowerRect.set((int) paperLeft, (int) (paperBottom-slotHeight), (int) paperRight, (int) paperBottom);

            // Same 10dp radius that roundCorners cuts into the captured bitmaps, so outline
            // corners and picture corners line up.
            int radius = (int) (10 * density);
            buildOutlinePaths(radius);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Halves are drawn before the wash, so a captured half shows through dimmed rather than at
        // full brightness.
        if(visibleState == View.VISIBLE && upperBitmap != null){
            canvas.drawBitmap(upperBitmap , upperRect.left , upperRect.top , null);
        }


        if(visibleState == View.VISIBLE && lowerBitmap != null){
            canvas.drawBitmap(lowerBitmap , lowerRect.left , lowerRect.top , null);
        }

        // Translucent dark wash over the whole view, including any halves just drawn.
        canvas.drawColor(Color.argb(180, 21, 21, 21));

        // Both paths stay empty until onSizeChanged runs with a positive height, so before layout
        // nothing but the wash is drawn.
        if (visibleState == View.VISIBLE && !upperPath.isEmpty() && !lowerPath.isEmpty()) {
            drawLowerPanel(canvas, 10 * density);

            drawUpperPanel(canvas, 10 * density);

        }

    }

    @Override
    public void run() {
        // Takes whatever visibility the view has when the delayed post fires, then redraws so the
        // slots appear.
        visibleState = getVisibility();
        invalidate();
    }


    /**
     * With both halves gone, the next mergeHalves call starts over at the upper slot.
     */
    public void clearBitmaps(){
        lowerBitmap = null ;
        upperBitmap = null ;
        invalidate();
    }

    /**
     * Before the upper half exists it keeps rows 0 to height/2. Afterwards it takes height/2 rows
     * starting at 2/5 of the height, computed in integer arithmetic. For a 1000-row source that is
     * rows 0 to 499 the first time, then rows 400 to 899.
     */
    public Bitmap cropForPreview(Bitmap source){
        Bitmap crop;
        if(upperBitmap == null){
            crop = Bitmap.createBitmap(source , 0 , 0 , source.getWidth() , source.getHeight() / 2);
        }else{
            crop = Bitmap.createBitmap(source , 0 , (int)(source.getHeight() * 2/5) , source.getWidth() , source.getHeight()/2);
        }


        return crop;

    }

    /**
     * Turns a captured half into the next slot's bitmap. Portrait input is first rotated by -90
     * degrees to landscape. It is then stretched, not aspect-fitted, to the slot's size and given
     * rounded corners. The first call fills upperBitmap and returns null; every later call fills
     * or replaces lowerBitmap and returns the combined picture. Slot sizes come from
     * onSizeChanged, so layout must have happened first.
     */
    public Bitmap mergeHalves(Bitmap half){
        Bitmap landscape;
        Bitmap result = null;

        if(half == null){
            return null;
        }

        if(half.getWidth() < half.getHeight()){
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);

            landscape = Bitmap.createBitmap(half , 0 , 0 , half.getWidth() , half.getHeight() ,matrix , false);
        }else{
            landscape = half;
        }

        float scaleX ;

        if(upperBitmap == null){
              scaleX = upperRect.width() / (float)landscape.getWidth();
            float scaleY = upperRect.height() / (float)landscape.getHeight();


            Matrix matrix = new Matrix();
            matrix.postScale(scaleX , scaleY);

            upperBitmap = Bitmap.createBitmap(landscape , 0 , 0 , landscape.getWidth() , landscape.getHeight() ,matrix , false);
            upperBitmap = roundCorners(upperBitmap);
            invalidate();
        }else{
            scaleX = lowerRect.width() / (float)landscape.getWidth();
            float scaleY = lowerRect.height() / (float)landscape.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX , scaleY);

            lowerBitmap =  Bitmap.createBitmap(landscape , 0 , 0 , landscape.getWidth() , landscape.getHeight() ,matrix , false);
            lowerBitmap = roundCorners(lowerBitmap);
            invalidate();

            // The combined picture is as wide as a slot and runs from the upper slot's top to the
            // lower slot's bottom, 462x654 in the example. It is RGB_565 on white, so the gap
            // between the slots and the transparent rounded corners both come out white.
            result = Bitmap.createBitmap(upperRect.right - upperRect.left , lowerRect.bottom - upperRect.top, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(0xffffffff);

            canvas.drawBitmap(upperBitmap , 0 , 0 , null);
            // The lower half is aligned to the bottom, mirroring lowerRect. In the example it
            // starts at row 362, the same offset lowerRect has from upperRect.
            canvas.drawBitmap(lowerBitmap , 0 , result.getHeight()-lowerBitmap.getHeight() , null);
        }

        return  result;

    }

    /**
     * True from the first merged half until clearBitmaps runs or the view goes GONE.
     */
    public boolean hasUpperBitmap(){
        return upperBitmap != null;
    }


    private void drawUpperPanel(Canvas canvas, float radius) {

        // With no upper half the upper slot is the active one: it is cleared to transparent
        // through the wash, then outlined and labelled in white.
        if(upperBitmap == null){
            RectF section = new RectF(upperRect);
            canvas.drawRoundRect(section, radius, radius, clearPaint);

            strokePaint.setColor(0xffffffff);
            canvas.drawPath(upperPath, strokePaint);


            textPaint.setColor(0xffffffff);
            // ascent is negative, so subtracting it puts the baseline one ascent plus 5dp below
            // the slot, centring the tip just under it.
            canvas.drawText(upTip, (upperRect.right + upperRect.left) / 2f, upperRect.bottom - textPaint.ascent() + 5 * density, textPaint);
        }else{
            // Once captured, the slot keeps the wash over its picture, turns grey and shows the
            // done icon at its centre.
            strokePaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawPath(upperPath, strokePaint);


            textPaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawText(upTip, (upperRect.right + upperRect.left) / 2f, upperRect.bottom - textPaint.ascent() + 5 * density, textPaint);

            if(doneIcon != null){
                // Every division here is on ints, so with odd sizes the icon can land a pixel off
                // the true centre.
                float iconLeft = ((upperRect.right + upperRect.left) / 2) - doneIcon.getWidth()/2;
                float iconTop = ((upperRect.bottom + upperRect.top) / 2) - doneIcon.getHeight()/2;
                canvas.drawBitmap(doneIcon , iconLeft , iconTop ,null);
            }
        }



    }

    private void drawLowerPanel(Canvas canvas, float radius){

        // Three states. With both halves missing, the lower slot waits in grey. With the upper
        // half captured but not the lower, the lower slot is active, cleared and white. Once the
        // lower half is captured, it is grey with the done icon.
        if(lowerBitmap == null && upperBitmap==null){
            //绘制线
            strokePaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawPath(lowerPath, strokePaint);

            //绘制文字
            textPaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawText(downTip, (lowerRect.right + lowerRect.left) / 2f, lowerRect.bottom - textPaint.ascent() + 5 * density, textPaint);


        }else if(lowerBitmap==null){
            RectF section = new RectF(lowerRect);
            canvas.drawRoundRect(section, radius, radius, clearPaint);

            strokePaint.setColor(0xffffffff);
            canvas.drawPath(lowerPath, strokePaint);


            textPaint.setColor(0xffffffff);
            canvas.drawText(downTip, (lowerRect.right + lowerRect.left) / 2f, lowerRect.bottom - textPaint.ascent() + 5 * density, textPaint);

        }else{

            //绘制轮廓
            strokePaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawPath(lowerPath, strokePaint);

            //绘制文字
            textPaint.setColor(Color.parseColor("#FF666666"));
            canvas.drawText(downTip, (lowerRect.right + lowerRect.left) / 2f, lowerRect.bottom - textPaint.ascent() + 5 * density, textPaint);

            if (doneIcon != null) {
                float iconTop = ((lowerRect.bottom + lowerRect.top) / 2) - doneIcon.getHeight() / 2;
                float iconLeft = ((lowerRect.right + lowerRect.left) / 2) - doneIcon.getWidth() / 2;
                canvas.drawBitmap(doneIcon, iconLeft, iconTop, null);
            }

        }

    }

    /**
     * Each path is a clockwise rounded rectangle starting on the left edge. Every corner arc sits
     * in a square of side 2 * radius, so radius must stay under half the slot's width and height
     * or the arcs overlap.
     */
    private void buildOutlinePaths(int radius) {
        RectF arc = new RectF();

        // 上半区域矩形
        upperPath.reset();
        upperPath.moveTo(upperRect.left, upperRect.top + radius);
        arc.set(upperRect.left, upperRect.top, upperRect.left + radius * 2, upperRect.top + radius * 2);
        upperPath.arcTo(arc, 180, 90);
        upperPath.lineTo(upperRect.right - radius, upperRect.top);
        arc.set(upperRect.right - radius * 2, upperRect.top, upperRect.right, upperRect.top + radius * 2);
        upperPath.arcTo(arc, 270, 90);
        upperPath.lineTo(upperRect.right, upperRect.bottom - radius);
        arc.set(upperRect.right - radius * 2, upperRect.bottom - radius * 2, upperRect.right,
                upperRect.bottom);
        upperPath.arcTo(arc, 0, 90);
        upperPath.lineTo(upperRect.left + radius, upperRect.bottom);
        arc.set(upperRect.left, upperRect.bottom - radius * 2, upperRect.left + radius * 2,
                upperRect.bottom);
        upperPath.arcTo(arc, 90, 90);
        upperPath.lineTo(upperRect.left, upperRect.top + radius);
        upperPath.close();

        //下半区域矩形
        lowerPath.reset();
        lowerPath.moveTo(lowerRect.left, lowerRect.top + radius);
        arc.set(lowerRect.left, lowerRect.top, lowerRect.left + radius * 2, lowerRect.top + radius * 2);
        lowerPath.arcTo(arc, 180, 90);
        lowerPath.lineTo(lowerRect.right - radius, lowerRect.top);
        arc.set(lowerRect.right - radius * 2, lowerRect.top, lowerRect.right, lowerRect.top + radius * 2);
        lowerPath.arcTo(arc, 270, 90);
        lowerPath.lineTo(lowerRect.right, lowerRect.bottom - radius);
        arc.set(lowerRect.right - radius * 2, lowerRect.bottom - radius * 2, lowerRect.right,
                lowerRect.bottom);
        lowerPath.arcTo(arc, 0, 90);
        lowerPath.lineTo(lowerRect.left + radius, lowerRect.bottom);
        arc.set(lowerRect.left, lowerRect.bottom - radius * 2, lowerRect.left + radius * 2,
                lowerRect.bottom);
        lowerPath.arcTo(arc, 90, 90);
        lowerPath.lineTo(lowerRect.left, lowerRect.top + radius);
        lowerPath.close();


    }
    
    /**
     * Paints an anti-aliased 10dp rounded rect on a transparent ARGB_8888 bitmap, then draws the
     * source over it with SRC_IN. Only pixels under that shape survive, so the four corners end up
     * transparent. The result keeps the source's size.
     */
    private Bitmap roundCorners(Bitmap source){
        Bitmap rounded = Bitmap.createBitmap(source.getWidth() , source.getHeight() , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        DisplayMetrics dm = getResources().getDisplayMetrics() ;
        float radius = 10 * dm.density ;

        Rect r = new Rect(0 , 0, source.getWidth() , source.getHeight());
        RectF rectF = new RectF(r);


        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0 , 0, 0, 0);
        canvas.drawRoundRect(rectF , radius , radius , paint);

        paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source , r , r , paint);

        return rounded;
    }


   
}
