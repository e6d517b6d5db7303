/* Stand-in for the KF5 SDK's lottery wheel (not served): draws the slots as a wheel under a pointer at the top and spins it. */
package com.kf5.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LotterySpanView extends View {
    /** One slot of the wheel. */
    public interface Lottery {
        String getName();

        Bitmap getImage();

        int getColor();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Lottery> lotteries = new ArrayList<>();
    private ValueAnimator animator;
    /** Turn of the wheel in degrees, clockwise. */
    private float rotation;

    public LotterySpanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLotteries(List<? extends Lottery> items) {
        lotteries.clear();
        lotteries.addAll(items);
        invalidate();
    }

    /** Spins at a steady speed (degrees a frame of 16 ms) until stopAt or stop. */
    public void start(float speed) {
        stop();
        animator = ValueAnimator.ofFloat(rotation, rotation + 360f);
        animator.setDuration((long) (360f / speed * 16));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        run(animator);
    }

    /** Slows down over two more turns and comes to rest with the slot at index under the pointer. */
    public void stopAt(int index, final Runnable onStopped) {
        stop();
        float sweep = 360f / Math.max(1, lotteries.size());
        float rest = ((-(index + 0.5f) * sweep - rotation) % 360f + 360f) % 360f;
        animator = ValueAnimator.ofFloat(rotation, rotation + 720f + rest);
        animator.setDuration(3000L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onStopped.run();
            }
        });
        run(animator);
    }

    /** Stops where the wheel is. */
    public void stop() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
    }

    private void run(ValueAnimator spin) {
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue() % 360f;
                invalidate();
            }
        });
        spin.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size == 0 || lotteries.isEmpty()) {
            return;
        }
        float radius = size / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / lotteries.size();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 9);
        for (int i = 0; i < lotteries.size(); i++) {
            Lottery lottery = lotteries.get(i);
            canvas.save();
            canvas.rotate(rotation + i * sweep, cx, cy);
            paint.setColor(lottery.getColor());
            canvas.drawArc(oval, -90f, sweep, true, paint);
            // The slot's middle is rotated to the top, where its name and picture are drawn.
            canvas.rotate(sweep / 2, cx, cy);
            paint.setColor(0xFFC0392B);
            canvas.drawText(String.valueOf(lottery.getName()), cx, cy - radius * 0.78f, paint);
            if (lottery.getImage() != null) {
                float half = radius / 8;
                canvas.drawBitmap(lottery.getImage(), null,
                        new RectF(cx - half, cy - radius * 0.7f, cx + half, cy - radius * 0.7f + 2 * half), paint);
            }
            canvas.restore();
        }
        Path pointer = new Path();
        pointer.moveTo(cx - radius / 12, cy - radius);
        pointer.lineTo(cx + radius / 12, cy - radius);
        pointer.lineTo(cx, cy - radius * 0.85f);
        pointer.close();
        paint.setColor(0xFFDA3C43);
        canvas.drawPath(pointer, paint);
    }
}
