/*
 * Shows a four-corner crop outline over an image laid out by a RectifyHelper, and lets the user
 * drag its corners and edge midpoints. Corners are stored in image pixels and mapped to view
 * pixels as point * scale + offset + padding for drawing, hit testing and drags; moves convert
 * back by the reverse. A touch handler is expected to call findTouchedHandle, then moveCorner or
 * moveEdge with the returned index, and resetDrag when the gesture ends. A whole-image rectangle
 * can be toggled on, which replaces the drawn outline, hides the handles and makes getCorners
 * return null.
 */
package com.nortator.academe.activity.rectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.academe.R;
import com.nortator.base.website.OnSizeChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class RectifyImageDragView extends View {

    /**
     * The four crop corners in image pixels, indexed 0 to 3. The edge checks in moveEdge treat
     * them as top-left, top-right, bottom-right and bottom-left. The list is filled from the
     * helper in setRectifyHelper and then edited in place.
     */
    private List<Point> points = new ArrayList<>();
    private float density;

    private OnSizeChangedListener sizeChangeListener;
    /**
     * Already in view pixels, because setRectifyPadding multiplies the given dp value by density.
     */
    private int padding;

    /**
     * Screen anchor of the handle being dragged in moveCorner. Zero on both axes means no anchor
     * has been taken yet, so resetDrag must zero them before the next gesture.
     */
    private float downX;
    private float downY;

    private Paint handlePaint = new Paint(); // 点的填充
    private Paint strokePaint = new Paint(); // 横线等
    private Paint fillPaint = new Paint(); // 裁剪边框的填充
    private Path rectPath = new Path();
    /**
     * This is non-empty only while the whole-image rectangle is in force. In that state the
     * handles are hidden and getCorners returns null instead of the dragged corners.
     */
    private List<Point> fullImagePoints;

    private RectifyHelper rectifyHelper;

    public RectifyImageDragView(Context context) {
        this(context, null);
    }

    public RectifyImageDragView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectifyImageDragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fullImagePoints = new ArrayList<>();
        density = context.getResources().getDisplayMetrics().density;

        fillPaint.setColor(Color.argb(0x28, 0, 0xb3, 0x8a));
        strokePaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1.5f * density);

        handlePaint.setColor(Color.WHITE);
        handlePaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes are forwarded; a change in height alone is not reported to the
        // listener.
        if (w != oldw) {
            if (sizeChangeListener != null) {
                sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outline comes from rectPath, which only updatePath rebuilds, so edits to the points
        // show only after updatePath runs.
        if (!rectPath.isEmpty()) {
            canvas.drawPath(rectPath, fillPaint);
            canvas.drawPath(rectPath, strokePaint);
        }

        // Handles appear only for the editable outline: not while the whole-image rectangle is
        // shown, and only once the points and the helper are set. Each handle is a white disc with
        // a stroke ring, 8 dp in radius.
        if (fullImagePoints.isEmpty() && !points.isEmpty() && rectifyHelper != null) {

            float handleRadius = density * 8f;

            float scale = rectifyHelper.getScale();

            // Same image-to-view mapping as updatePath; for example, x 100 at scale 0.8 with
            // offsetX 0 and padding 24 lands at 104.
            float x1 = (float) (points.get(0).x * scale + rectifyHelper.getOffsetX()) + padding;
            float y1 = (float) (points.get(0).y * scale + rectifyHelper.getOffsetY()) + padding;
            canvas.drawCircle(x1, y1, handleRadius, handlePaint);
            canvas.drawCircle(x1, y1, handleRadius, strokePaint);


            float x2 = (float) (points.get(1).x * scale + rectifyHelper.getOffsetX()) + padding;
            float y2 = (float) (points.get(1).y * scale + rectifyHelper.getOffsetY()) + padding;
            canvas.drawCircle(x2, y2, handleRadius, handlePaint);
            canvas.drawCircle(x2, y2, handleRadius, strokePaint);

            float x3 = (float) (points.get(2).x * scale + rectifyHelper.getOffsetX()) + padding;
            float y3 = (float) (points.get(2).y * scale + rectifyHelper.getOffsetY()) + padding;
            canvas.drawCircle(x3, y3, handleRadius, handlePaint);
            canvas.drawCircle(x3, y3, handleRadius, strokePaint);

            float x4 = (float) (points.get(3).x * scale + rectifyHelper.getOffsetX()) + padding;
            float y4 = (float) (points.get(3).y * scale + rectifyHelper.getOffsetY()) + padding;
            canvas.drawCircle(x4, y4, handleRadius, handlePaint);
            canvas.drawCircle(x4, y4, handleRadius, strokePaint);

            // These are midpoint handles for edges 0-1, 1-2, 2-3 and 3-0. findTouchedHandle
            // reports them as 6, 7, 8 and 9.
            canvas.drawCircle((x1 + x2) / 2, (y1 + y2) / 2, handleRadius, handlePaint);
            canvas.drawCircle((x1 + x2) / 2, (y1 + y2) / 2, handleRadius, strokePaint);

            canvas.drawCircle((x2 + x3) / 2, (y2 + y3) / 2, handleRadius, handlePaint);
            canvas.drawCircle((x2 + x3) / 2, (y2 + y3) / 2, handleRadius, strokePaint);

            canvas.drawCircle((x3 + x4) / 2, (y3 + y4) / 2, handleRadius, handlePaint);
            canvas.drawCircle((x3 + x4) / 2, (y3 + y4) / 2, handleRadius, strokePaint);

            canvas.drawCircle((x4 + x1) / 2, (y4 + y1) / 2, handleRadius, handlePaint);
            canvas.drawCircle((x4 + x1) / 2, (y4 + y1) / 2, handleRadius, strokePaint);
        }
    }

    public void setSizeChangeListener(OnSizeChangedListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * 这时，第一次启动时，矫正框中只有图片大小的矩形，
     * 所以要分两种情况，设置点、清空点。
     *
     * @return 返回的是当前状态下的icon
     */
    public int toggleFullImage(Bitmap bitmap) {
        // Entering the whole-image state: the rectangle spans the bitmap in image pixels, so it
        // maps through the same scale and offset as the corners.
        if (fullImagePoints.isEmpty()) {
            fullImagePoints.add(new Point(0, 0));
            fullImagePoints.add(new Point(bitmap.getWidth(), 0));
            fullImagePoints.add(new Point(bitmap.getWidth(), bitmap.getHeight()));
            fullImagePoints.add(new Point(0, bitmap.getHeight()));

            updatePath();
            return R.drawable.takepictures_adjustthepicture_minisize;
        } else {
            // Clearing brings back the dragged corners, which stay untouched while the rectangle
            // is shown.
            fullImagePoints.clear();
            updatePath();
            return R.drawable.takepictures_adjustthepicture_maxsize;
        }
    }

    /**
     * 判断矫正框是不是图片大小
     *
     * @return 是不是图片大小的矫正框
     */
    public boolean hasRectangle() {
        return !fullImagePoints.isEmpty();
    }

    /**
     * 获取矫正框
     */
    public List<Point> getCorners() {
        // The live list is returned rather than a copy, so later drags change what the caller
        // holds.
        if (fullImagePoints.isEmpty()) {
            return points;
        }
        return null;
    }

    /**
     * 这里的坐标已经是坐标系中的坐标了，在实际计算之前
     * 还要减去offset。
     *
     * @param index 要移动的点
     */
    public Point moveCorner(MotionEvent event, int index) {

        // The index must be 0 to 3. The point is changed in place, so the list, the path and any
        // caller holding getCorners all see the move.
        Point touched = points.get(index);
        float scale = rectifyHelper.getScale();
        final float x = event.getX();
        final float y = event.getY();
        // The first event of a drag only records where the handle sits on screen and returns null;
        // nothing moves yet.
        if (downX == 0 && downY == 0) {
            downX = (float) (touched.x * scale + padding + rectifyHelper.getOffsetX());
            downY = (float) (touched.y * scale + padding + rectifyHelper.getOffsetY());
            return null;
        }
        // The point follows half of the finger's travel from the anchor, and the anchor is not
        // updated. So a finger 60 px right of the anchor puts the handle 30 px right of it.
        float moveX = (x - downX) / 2;
        float moveY = (y - downY) / 2;

        // 限制一下，左右边不要超出了托框的左右，还要考虑上下的padding
        float targetX = moveX + downX;
        float targetY = moveY + downY;

        // Bounds run from offset+padding to offset+padding+scaled size, which is the displayed
        // image rectangle on each axis.
        if (targetX < rectifyHelper.getOffsetX() + padding) {
            targetX = rectifyHelper.getOffsetX() + padding;
        }
        if (targetX > rectifyHelper.getOffsetX() + padding + rectifyHelper.getScaledWidth()) {
            targetX = rectifyHelper.getOffsetX() + padding + rectifyHelper.getScaledWidth();
        }

        if (targetY < rectifyHelper.getOffsetY() + padding) {
            targetY = rectifyHelper.getOffsetY() + padding;
        }
        if (targetY > rectifyHelper.getOffsetY() + padding + rectifyHelper.getScaledHeight()) {
            targetY = rectifyHelper.getOffsetY() + padding + rectifyHelper.getScaledHeight();
        }

        // Converts back to image pixels by undoing padding, offset and scale.
        touched.x = (targetX - rectifyHelper.getOffsetX() - padding) / scale;
        touched.y = (targetY - rectifyHelper.getOffsetY() - padding) / scale;

        updatePath();

        // Returns a copy in image pixels, so the caller cannot move the corner through the
        // returned object.
        return new Point(touched.x, touched.y);
    }


    /**
     * 移动边
     */
    public void moveEdge(int index, float dx, float dy) {

        // dx and dy are view-pixel deltas that are divided by scale and subtracted, so a positive
        // dx moves the edge left. For example, dx 8 at scale 0.5 moves both endpoints 16 image
        // pixels left.
        float scale = rectifyHelper.getScale();

        Point first = points.get(0);
        Point second = points.get(1);
        Point third = points.get(2);
        Point fourth = points.get(3);

        // Edge 0-1: x moves only if both ends stay within 0..width, and y only if both stay at or
        // above 0 and above corners 3 and 2. Each axis is checked on its own, so a blocked axis
        // does not stop the other.
        if (index == 6) {
            double firstx = first.x - dx / scale;
            double firsty = first.y - dy / scale;
            double secondx = second.x - dx / scale;
            double secondy = second.y - dy / scale;

            if (firstx >= 0 && secondx <= rectifyHelper.getWidth()) {
                first.x = firstx;
                second.x = secondx;
            }

            if (firsty >= 0 && secondy >= 0 && firsty < fourth.y && secondy < third.y) {
                first.y = firsty;
                second.y = secondy;
            }

            updatePath();
        } else if (index == 7) {
            // Edge 1-2: x must stay right of corners 0 and 3 and below width; y must stay within
            // 0..height.
            double secondx = second.x - dx / scale;
            double secondy = second.y - dy / scale;
            double thirdx = third.x - dx / scale;
            double thirdy = third.y - dy / scale;

            if (secondx > first.x && secondx < rectifyHelper.getWidth() &&
                    thirdx > fourth.x && thirdx < rectifyHelper.getWidth()) {
                second.x = secondx;
                third.x = thirdx;
            }

            if (secondy >= 0 && thirdy <= rectifyHelper.getHeight()) {
                second.y = secondy;
                third.y = thirdy;
            }

            updatePath();
        } else if (index == 8) {
            // Edge 2-3: y must stay below corners 1 and 0 and at most height; x must stay within
            // 0..width.
            double thirdx = third.x - dx / scale;
            double thirdy = third.y - dy / scale;
            double fourthx = fourth.x - dx / scale;
            double fourthy = fourth.y - dy / scale;

            if (thirdx <= rectifyHelper.getWidth() && fourthx >= 0) {
                third.x = thirdx;
                fourth.x = fourthx;
            }

            if (thirdy > second.y && thirdy <= rectifyHelper.getHeight() &&
                    fourthy > first.y && fourthy <= rectifyHelper.getHeight()) {
                third.y = thirdy;
                fourth.y = fourthy;
            }

            updatePath();
        } else if (index == 9) {
            // Edge 3-0: the nested checks require both new x values to be at least 0 and left of
            // corners 2 and 1; y must stay within 0..height.
            double firstx = first.x - dx / scale;
            double firsty = first.y - dy / scale;
            double fourthx = fourth.x - dx / scale;
            double fourthy = fourth.y - dy / scale;

            if (firstx >= 0) {
                if (fourthx >= 0) {
                    if (fourthx < third.x) {
                        if (firstx < second.x){
                            fourth.x = fourthx;
                            first.x = firstx;
                        }
                    }
                }
            }

            if (firsty >= 0 && fourthy <= rectifyHelper.getHeight()) {
                fourth.y = fourthy;
                first.y = firsty;
            }

            updatePath();
        }
    }

    // 注意要把down置0
    public void resetDrag() {
        // Zeroing the anchor makes the next moveCorner call take a fresh anchor instead of
        // measuring from the previous gesture's handle.
        downX = 0;
        downY = 0;
        updatePath();
    }


    public float getRectifyScale() {
        // Returns 1 before a helper is set, so callers get a neutral scale.
        if (rectifyHelper == null) {
            return 1f;
        }

        return rectifyHelper.getScale();
    }

    /**
     * 使用范围来解决精度问题
     *
     * @param x 触屏点的x
     * @param y 触屏点的y
     * @return 相应点的index，-1：没有找到任何点
     */
    public int findTouchedHandle(float x, float y) {

        if (points.isEmpty() || rectifyHelper == null) {  // 空矩形的话就直接返回吧。
            return -1;
        }
        final float scale = rectifyHelper.getScale();
        final float offsetX = rectifyHelper.getOffsetX();
        final float offsetY = rectifyHelper.getOffsetY();

        // Each hit box is a square of ±15 dp around a handle, larger than the 8 dp drawn radius.
        float range = density * 15f;

        // Corners are tested before midpoints and the first hit wins. Where a short edge puts a
        // midpoint within range of a corner, the corner is chosen.
        Point first = points.get(0);
        if (Math.abs(first.x * scale + offsetX + padding - x) < range &&
                Math.abs(first.y * scale + offsetY + padding - y) < range) {
            return 0;
        }
        Point second = points.get(1);
        if (Math.abs(second.x * scale + offsetX + padding - x) < range &&
                Math.abs(second.y * scale + offsetY + padding - y) < range) {
            return 1;
        }
        Point third = points.get(2);
        if (Math.abs(third.x * scale + offsetX + padding - x) < range &&
                Math.abs(third.y * scale + offsetY + padding - y) < range) {
            return 2;
        }
        Point fourth = points.get(3);
        if (Math.abs(fourth.x * scale + offsetX + padding - x) < range &&
                Math.abs(fourth.y * scale + offsetY + padding - y) < range) {
            return 3;
        }

        // Midpoint codes start at 6, so 4 and 5 are never returned; moveEdge expects these same
        // values.
        if ((Math.abs((first.x * scale + second.x * scale) / 2.0 + offsetX + padding - x) < range
                && Math.abs((first.y * scale + second.y * scale) / 2.0 + offsetY + padding - y) < range)) {
            return 6;
        }

        if ((Math.abs((second.x * scale + third.x * scale) / 2.0 + offsetX + padding - x) < range
                && Math.abs((second.y * scale + third.y * scale) / 2.0 + offsetY + padding - y) < range)) {
            return 7;
        }

        if ((Math.abs((third.x * scale + fourth.x * scale) / 2.0 + offsetX + padding - x) < range
                && Math.abs((third.y * scale + fourth.y * scale) / 2.0 + offsetY + padding - y) < range)) {
            return 8;
        }

        if ((Math.abs((fourth.x * scale + first.x * scale) / 2.0 + offsetX + padding - x) < range
                && Math.abs((first.y * scale + fourth.y * scale) / 2.0 + offsetY + padding - y) < range)) {
            return 9;
        }

        return -1;
    }

    /**
     * 设置矫正框的边距
     */
    public void setRectifyPadding(int padding) {
        // The value is given in dp and stored in view pixels; for example, 12 at density 2.0
        // stores 24.
        this.padding = (int) (density * padding);
    }


    public int getRectifyPadding() {
        return padding;
    }

    /**
     * 刷新矫正框
     */
    private void updatePath() {

        // Resets first, so with no helper, or with no points and no rectangle, the path stays
        // empty and onDraw skips the outline.
        rectPath.reset();

        // The whole-image rectangle takes precedence over the corners when both exist.
        if (!fullImagePoints.isEmpty() && rectifyHelper != null) {
            // 多进了几个padding
            float x1 = (float) fullImagePoints.get(0).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            float y1 = (float) fullImagePoints.get(0).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.moveTo(x1, y1);
            x1 = (float) fullImagePoints.get(1).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            y1 = (float) fullImagePoints.get(1).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.lineTo(x1, y1);
            x1 = (float) fullImagePoints.get(2).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            y1 = (float) fullImagePoints.get(2).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.lineTo(x1, y1);

            x1 = (float) fullImagePoints.get(3).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            y1 = (float) fullImagePoints.get(3).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.lineTo(x1, y1);

            rectPath.close();
        } else if (!points.isEmpty() && rectifyHelper != null) {
            float x1 = (float) points.get(0).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            float y1 = (float) points.get(0).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.moveTo(x1, y1);
            x1 = (float) points.get(1).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            y1 = (float) points.get(1).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.lineTo(x1, y1);
            x1 = (float) points.get(2).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            y1 = (float) points.get(2).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.lineTo(x1, y1);

            x1 = (float) points.get(3).x * rectifyHelper.getScale() + rectifyHelper.getOffsetX() + padding;
            y1 = (float) points.get(3).y * rectifyHelper.getScale() + rectifyHelper.getOffsetY() + padding;
            rectPath.lineTo(x1, y1);

            rectPath.close();
        }
        // Invalidates in every branch, so the handles in onDraw are redrawn even when the path
        // stays empty.
        invalidate();
    }

    public void setRectifyHelper(RectifyHelper rectifyHelper) {

        // The helper's points are appended to this view's list and then nulled on the helper, so
        // they are handed over once and later edits touch only this list.
        if (rectifyHelper != null && rectifyHelper.getPoints() != null) {
            points.addAll(rectifyHelper.getPoints());
            rectifyHelper.setPoints(null);
        }

        // The helper must be set before any drag; moveCorner and moveEdge read it without a null
        // check.
        this.rectifyHelper = rectifyHelper;
        // 刷新矫正框
        updatePath();
    }
}
