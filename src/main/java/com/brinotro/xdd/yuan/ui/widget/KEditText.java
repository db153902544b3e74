/*
 * Wraps measuring, gravity changes, setText and key handling of an EditText so that an
 * IndexOutOfBoundsException from the base class is met by stripping every span from the current
 * text, resetting it as a plain string and calling the same base method once more. A second
 * failure during that retry propagates to the caller.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class KEditText extends EditText {

	public KEditText(Context context) {
		super(context);
	}

	public KEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KEditText(Context context, AttributeSet attrs, int defStyle) {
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
			// A null editable leads to empty text before the retry.
			Editable content = clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
			Editable content = clearEditableSpans(getEditableText());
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

			Editable content = clearEditableSpans(getEditableText());
			// Recovery passes through this override again, so a failure while restoring the
			// cleaned text repeats the cleanup before the requested text is applied once more.
			this.setText(content == null ? "" : content.toString(), type);
			super.setText(text, type);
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
			Editable content = clearEditableSpans(getEditableText());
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
			Editable content = clearEditableSpans(getEditableText());
			this.setText(content == null ? "" : content.toString());
			res = super.onKeyUp(keyCode, event);
		}

		return res;
	}

	/**
	 * Removes all spans in place and returns the same object, or null when there is no editable
	 * buffer.
	 */
	private static Editable clearEditableSpans(Editable editable) {
		if (null == editable) {
			return null;
		}

		editable.clearSpans();
		return editable;
	}

}
