/*
 * Plays an animated image decoded into a Movie from a raw resource, shrunk to fit the measure
 * specs and centred in the view. Measuring sets the scale and the scaled size, and layout turns
 * them into centring offsets. Each draw then picks a frame from the elapsed uptime. While the view
 * is not frozen, every draw posts the next one, so the loop runs only while the visibility
 * callbacks leave visible true. A change back to visible restarts the loop.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.academe.R;
import com.nortator.base.util.BitmapUtils;

import java.io.InputStream;

public class AnimateImageView extends View {

    /**
     * Factor from movie pixels to view pixels, never above 1. onMeasure sets it and drawFrame uses
     * it.
     */
    private float scale;
    private float offsetX, offsetY;

    private Movie movie;

    /**
     * Uptime of the first animated draw. 0 means the clock has not started, so it starts on the
     * first unfrozen onDraw.
     */
    private long startTime;

    /**
     * Position in milliseconds inside the movie. It stays 0 until an unfrozen draw, so a view
     * frozen from the start shows the movie at time 0.
     */
    private int frameTime;

    private volatile boolean frozen;

    private boolean visible = true;

    private int resourceId;

    private int scaledWidth, scaledHeight;

    public AnimateImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public AnimateImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AnimateImageView(Context context)
    {
        this(context, null);
    }

    private void loadAttributes(Context context, AttributeSet attrs)
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.AnimateImageView);

        // -1 marks an absent attribute. Then no movie is decoded, so the view measures to its
        // suggested minimum and draws nothing.
        resourceId = array.getResourceId(R.styleable.AnimateImageView_animateResource, -1);
        frozen = array.getBoolean(R.styleable.AnimateImageView_animateFrozen, false);

        array.recycle();

        if (resourceId != -1) {
            InputStream stream = getResources().openRawResource(resourceId);
            movie = Movie.decodeStream(stream);
            BitmapUtils.closeQuietly(stream);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            float scaleW = 1.0f, scaleH = 1.0f;

            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

                // Only a movie larger than the bounded size is shrunk. An UNSPECIFIED or roomy
                // spec keeps factor 1, so the image is never enlarged.
                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }

            // The larger shrink factor wins, so both sides fit and the aspect ratio is kept. For
            // example, a 400x200 movie with at most 200x300 gives scaleW 2, scaleH 1, scale 0.5
            // and a size of 200x100.
            scale = 1.0f / Math.max(scaleW, scaleH);
            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);

            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the scaled image when the view ends up larger than its measured size. For
        // example, width 300 and scaledWidth 200 give offsetX 50.
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;

        visible = getVisibility() == VISIBLE;
    }

    public void setAnimateResource(int resourceId) {
        this.resourceId = resourceId;
        InputStream stream = getResources().openRawResource(this.resourceId);
        this.movie = Movie.decodeStream(stream);
        BitmapUtils.closeQuietly(stream);

        // The new movie may have a different size, so measuring runs again to recompute the scale
        // and offsets. startTime is kept, so the new movie continues on the old clock.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (movie != null) {
            if (!frozen) {
                updateFrameTime();

                drawFrame(canvas);

                // The next frame is posted only after this one is drawn, so each frame drives the
                // next.
                scheduleInvalidate();
            } else {
                drawFrame(canvas);
            }
        }
    }

    private void drawFrame(Canvas canvas)
    {
        movie.setTime(frameTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // The canvas is already scaled, so the view-pixel offsets are divided by scale to land in
        // the same place. For example, offsetX 50 at scale 0.5 becomes 100.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    private void updateFrameTime()
    {
        long time = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = time;
        }

        int duration = movie.duration();

        // A duration of 0 would make the modulo below divide by zero. With 1000 instead, the frame
        // time cycles through one second.
        if (duration == 0) {
            duration = 1000;
        }

        // Wraps elapsed time into one loop of the movie. For example, 2500 ms since start with a
        // 1000 ms duration gives frame time 500.
        frameTime = (int) ((time - startTime) % duration);
    }

    private void scheduleInvalidate()
    {
        // When hidden, nothing is posted, which ends the draw loop until a callback sets visible
        // again.
        if (visible) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        visible = visibility == VISIBLE;

        scheduleInvalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        visible = visibility == VISIBLE;

        scheduleInvalidate();
    }

    @Override
    public void onScreenStateChanged(int screenState)
    {
        super.onScreenStateChanged(screenState);

        // Screen off stops the loop, and screen on restarts it through scheduleInvalidate.
        visible = screenState == SCREEN_STATE_ON;

        scheduleInvalidate();
    }
}
