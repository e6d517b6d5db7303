/*
 * An image view that draws a red circular badge with a count near its top-right corner whenever
 * the count is positive. Counts above 99 show an ellipsis instead of digits. setCount triggers a
 * redraw only when the value actually changes.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class BadgeNumberView extends AppCompatImageView
{
	private TextPaint textPaint;
	private Paint circlePaint;
	private int radius = 0;
	private int count = 0;

	public BadgeNumberView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		textPaint = new TextPaint();
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.parseColor("#FF4949"));

		// The radius and text size are both 10 dp; at density 2 each comes to 20 px.
		radius = (int) (context.getResources().getDisplayMetrics().density * 10);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(context.getResources().getDisplayMetrics().density * 10);
	}

	public BadgeNumberView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BadgeNumberView(Context context)
	{
		this(context, null, 0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (count > 0)
		{
			// Padding is halved with integer division. For example, width 100, paddingRight 10 and
			// radius 20 give x = 100 - 5 - 20 = 75.
			float x = getWidth() - getPaddingRight() / 2 - radius;
			float y = radius + getPaddingTop() / 2;
			canvas.drawCircle(x, y, radius, circlePaint);

			// center the text vertically on the circle
			float descent = textPaint.descent();
			// The ascent is negative, so for ascent -18 and descent 5 the sum is -13 and the
			// baseline sits at y + 6.5, which centres the glyphs on the circle.
			float textHeight = textPaint.ascent() + descent;
			float baseline = y - textHeight / 2;
			String text = count > 99 ? "···" : String.valueOf(count);
			canvas.drawText(text, x, baseline, textPaint);
		}
	}

	public void setCount(int count)
	{
		// A count of zero or less hides the badge on the next draw.
		if (this.count != count)
		{
			this.count = count;
			invalidate();
		}
	}
}
