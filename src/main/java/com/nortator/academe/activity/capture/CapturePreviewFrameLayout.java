/*
 * Hosts three overlay views stacked in one FrameLayout, and setCapturePreviewMode keeps at most
 * one of them visible: mode 1 shows the default view, 2 the double view and 0 the paper view.
 * Callers drive the active overlay through this layout. It forwards crops, merges and paper taps
 * to the matching child, and passes tip text on to the registered listener.
 */
package com.nortator.academe.activity.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * @describe 控制，根据当前的 CaptureMode 控制
 */

public class CapturePreviewFrameLayout extends FrameLayout {

    interface PreviewTipListener{
        void showTip(String tip);
    }

    /**
     * Starts at 1 to match the default view, which is the one the constructor shows.
     */
    private int captureMode = 1;

    private GestureDetector gestureDetector;
    private PreviewTipListener tipListener;

    private CapturePreviewDefaultModeView defaultModeView ;
    private CapturePreviewDoubleModeView doubleModeView ;
    private CapturePreviewFourModeView fourModeView ;

    public CapturePreviewFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CapturePreviewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePreviewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                     @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultModeView = new CapturePreviewDefaultModeView(context);
        addView(defaultModeView, generateDefaultLayoutParams());
        defaultModeView.setVisibility(VISIBLE);

        doubleModeView = new CapturePreviewDoubleModeView(context);
        doubleModeView.setVisibility(GONE);
        addView(doubleModeView, generateDefaultLayoutParams());

        fourModeView = new CapturePreviewFourModeView(context);
        fourModeView.setVisibility(GONE);
        addView(fourModeView, generateDefaultLayoutParams());
    }

    public void setGestureDetector(GestureDetector detector){
        gestureDetector = detector ;
    }

    /**
     * With a detector set, its result alone decides whether the event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector == null){
            return super.onTouchEvent(event) ;
        }

        return gestureDetector.onTouchEvent(event);
    }

    public void setCapturePreviewMode(int mode) {
        //隐藏文字
        if(tipListener!=null){
            tipListener.showTip("");
        }

        int defaultVisible = (1 == mode) ? VISIBLE : GONE ;
        // setVisibility is only called on a real change, because the children restart their 500ms
        // delay on every VISIBLE call.
        if(defaultModeView.getVisibility() != defaultVisible){
            defaultModeView.setVisibility(defaultVisible);
        }

        int doubleVisible = (2 == mode) ? VISIBLE : GONE ;
        if(doubleModeView.getVisibility() != doubleVisible){
            doubleModeView.setVisibility(doubleVisible);
        }

        int fourVisible = (0 == mode) ? VISIBLE : GONE ;
        if(fourModeView.getVisibility() != fourVisible){
            fourModeView.setVisibility(fourVisible);
        }

        // Any other mode value hides all three views but is still stored.
        captureMode = mode ;
    }


    public int getCurrentCaptureMode(){
        return  captureMode;
    }

    public float getCurrentCaptureScale(){
        if(doubleModeView.getVisibility() == VISIBLE){
            // A fixed 0.4 for the double view. For the paper view it is whatever currentScale
            // holds, possibly mid-animation.
            return 0.4f;
        }else if(fourModeView.getVisibility() == VISIBLE){
            return fourModeView.getPaperScale();
        }
        return 0.0f;
    }

    public boolean dispatchPaperTouch(MotionEvent event){
       // Forwarded whatever the mode is; handleTouch itself returns false unless the paper view is
       // shown.
       return fourModeView.handleTouch(event);

    }

    public void clearDoubleBitmaps(){

        // A hidden double view has already dropped its halves when it went GONE.
        if(doubleModeView.getVisibility() == VISIBLE){
            doubleModeView.clearBitmaps();
        }
    }

    public  boolean hasDoubleCapture(){
        // True once the first half is stored.
        return doubleModeView.getVisibility() == VISIBLE && doubleModeView.hasUpperBitmap();
    }

    public boolean isDoubleModeVisible(){
        return doubleModeView.getVisibility() == VISIBLE;
    }

    public boolean isCaptureAllowed(){
        // Capture is refused whenever the double view is shown, and in the paper view until a size
        // is chosen (scale 0).
        if(doubleModeView.getVisibility() == VISIBLE){
            return false ;
        }else
        if(fourModeView.getVisibility()==VISIBLE && fourModeView.getPaperScale()==0){
            //四合一模式 未选定拍摄尺寸
            return false ;
        }else{
            return true;
        }

    }


    public Bitmap mergeDoubleBitmap(Bitmap half){
        // Returns null after the first half and the combined picture after the second; there is no
        // visibility check here.
        return doubleModeView.mergeHalves(half);
    }

    public Bitmap cropForDoublePreview(Bitmap raw){
        // The raw bitmap passes through unchanged outside double mode.
        return doubleModeView.getVisibility()==VISIBLE ? doubleModeView.cropForPreview(raw):raw;
    }

    /**
     * Called by the paper view each time it draws a resting state; with no listener set the tip is
     * dropped.
     */
    public void showTip(String tip){
        if(tipListener!=null){
            tipListener.showTip(tip);
        }

    }


    public void setPreviewTipListener(PreviewTipListener listener){
        this.tipListener = listener;
    }




}
