/*
 * Guards a TextView against exceptions from the base class while measuring, drawing, changing
 * gravity, setting text and handling keys. On an IndexOutOfBoundsException it strips every span,
 * resets the text as a plain string and, except in setText, calls the base method again. A
 * NullPointerException while measuring is reported through ErrorReporter, and one while drawing
 * leads to the same text reset; neither case retries the base call.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brinotro.xdd.yuan.util.ErrorReporter;

public class KTextView extends TextView {

	public KTextView(Context context) {
		super(context);
	}

	public KTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			// getEditableText returns null when the buffer is not editable, so for ordinary text
			// this recovery replaces the content with an empty string.
			Editable content = KTextView.clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (NullPointerException e) {
			ErrorReporter.reportException("[UM_ERROR]: ",
					"TextViewOnMeasure", e);
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#setGravity(int)
	 */
	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (IndexOutOfBoundsException e) {
			Editable content = KTextView.clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
			super.setGravity(gravity);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#setText(java.lang.CharSequence,
	 * android.widget.TextView.BufferType)
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		try {
			super.setText(text, type);
		} catch (IndexOutOfBoundsException e) {

			Editable content = KTextView.clearEditableSpans(getEditableText());
			// The requested text is not applied after cleanup, so the view keeps the cleaned
			// previous content.
			this.setText(content == null ? "" : content.toString(), type);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;

		try {
			res = super.onKeyDown(keyCode, event);
		} catch (IndexOutOfBoundsException e) {
			Editable content = KTextView.clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;

		try {
			res = super.onKeyUp(keyCode, event);
		} catch (IndexOutOfBoundsException e) {
			Editable content = KTextView.clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
			res = super.onKeyUp(keyCode, event);
		}

		return res;
	}

	/**
	 * Removes all spans in place and returns the same object, or null when the buffer is not
	 * editable.
	 */
	private static Editable clearEditableSpans(Editable editable) {
		if (null == editable) {
			return null;
		}

		editable.clearSpans();
		return editable;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (NullPointerException e) {

			// The interrupted frame is not redrawn here; the reset text shows once the view is
			// drawn again.
			Editable content = KTextView.clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
		}
	}

}
