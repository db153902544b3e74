/*
 * Draws a circular progress view: a full ring in progressColor, an optional centered percentage,
 * and an arc in backgroundColor. The arc grows clockwise from the top by progress/max. Style 0
 * strokes the arc and is the only style that shows text; style 1 fills a wedge. Attributes are
 * read by index, with the same defaults used when none are given. setProgress clamps the value and
 * posts a redraw.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brinotro.xdd.yuan.R;

/**
 * 自定义圆形进度条
 * 
 */
public class RoundProgressBar extends View {

	private Paint paint;
	private int progressColor;
	private int backgroundColor;
	private int textColor;
	private float textSize;
	private float strokeWidth;
	private int max;
	private int progress;
	private boolean showText;
	private int style;
	private RectF arcBounds = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();

		if (attrs != null) {
			TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
			progressColor = typedAttrs.getColor(0, Color.WHITE);
			backgroundColor = typedAttrs.getColor(
					1, Color.WHITE);
			textColor = typedAttrs.getColor(3, Color.WHITE);
			// getDimension returns pixels, so the defaults 15 and 5 are raw pixels, not scaled
			// units.
			textSize = typedAttrs.getDimension(4, 15);
			strokeWidth = typedAttrs.getDimension(2, 5);
			max = typedAttrs.getInteger(5, 100);
			showText = typedAttrs.getBoolean(6, false);
			style = typedAttrs.getInt(7, 0);

			typedAttrs.recycle();
		} else {
			progressColor = Color.WHITE;
			backgroundColor = Color.WHITE;
			textColor = Color.WHITE;
			textSize = 15;
			strokeWidth = 5;
			max = 100;
			showText = false;
			style = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width serves as both the x and the y center. With width 100 and stroke 5, radius is
		// (int)(50 - 2.5) = 47, which keeps the stroke inside the view.
		int center = getWidth() / 2;
		int radius = (int) (center - strokeWidth / 2f);
		paint.setColor(progressColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(center, center, radius, paint);

		if (showText) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Truncates: progress 37 of max 200 gives 18.5, shown as 18%.
			int percent = (int) (((float) progress / (float) max) * 100);
			float textWidth = paint.measureText(percent + "%");

			// Nothing is drawn at 0%. Putting the baseline at center plus half the text size
			// roughly centers the text vertically.
			if (percent != 0 && style == 0) {
				canvas.drawText(percent + "%", center - textWidth / 2,
						center + textSize / 2, paint);
			}
		}

		paint.setStrokeWidth(strokeWidth);
		paint.setColor(backgroundColor);

		arcBounds.set(center - radius, center - radius, center + radius, center
				+ radius);

		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// -90 degrees is the top, and progress 25 of 100 sweeps 90 degrees.
			canvas.drawArc(arcBounds, -90, ((float) progress / (float) max) * 360,
					false, paint);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(arcBounds, -90, ((float) progress / (float) max) * 360,
						true, paint);
			break;

		default:
			break;
		}

	}

	public final synchronized int getMax() {
		return max;
	}

	public final synchronized void resetMax() {
		max = 100;
	}

	/**
	 * Negative values throw, and values over max are clamped, so 150 with max 100 stores 100.
	 * postInvalidate lets this be called off the UI thread.
	 */
	public final synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("Progress should not be less than 0");
		}

		if (progress > max) {
			progress = max;
		}

		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

}
