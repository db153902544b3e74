/*
 * Wraps an EditText's TextWatcher, forwarding each callback to an optional delegate. Between
 * beforeTextChanged and afterTextChanged it notes whether text was inserted, deleted or replaced.
 * If so, it strips every ImageSpan and re-runs EmotionHelper.replaceEmoticons at the field's text
 * size. It then restores the caret to where it was before the spans changed.
 */
package com.brinotro.xdd.yuan.ui.view;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.brinotro.xdd.yuan.util.Logger;

public final class EmotionTextWatcher implements TextWatcher {
	boolean changed = false;
	private EditText editText;
	private TextWatcher delegate;
	
	public EmotionTextWatcher(EditText et, TextWatcher delegate) {
		this.editText = et;
		this.delegate = delegate;
	}
	
	@Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		changed = false;
		if (delegate != null) {
			delegate.beforeTextChanged(s, start, count, after);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Together these checks set the flag whenever count or before is above zero; a zero-length
		// change leaves it false.
		if (count > 0) {
			if (before == 0)
				changed = true;
		}
		if (count == 0) {
			if (before > 0)
				changed = true;
		}
		if (count > 0 && before > 0) {
			changed = true;
		}
		Logger.printDebug(s + " " + start + " " + before + " " + count); 
		if (delegate != null) {
			delegate.onTextChanged(s, start, before, count);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void afterTextChanged(Editable s) {
    	int savedSelStart = editText.getSelectionStart();
		int newLen = s.toString().length();
		// Removes all ImageSpans, including ones not made by this class, so that spans are rebuilt
		// from the current text alone.
		if (changed && s instanceof SpannableStringBuilder) {
			SpannableStringBuilder sb = (SpannableStringBuilder) s;
			ImageSpan[] spans = sb.getSpans(0, s.length(), ImageSpan.class);
			for (ImageSpan img : spans) {
				sb.removeSpan(img);
			}
			EmotionHelper.replaceEmoticons(sb, editText.getTextSize());
		}
		// The caret is read before span changes; for empty text it is set to 0, otherwise back to
		// the saved offset.
		if ( savedSelStart == 0 && newLen <= 0 ) {
			editText.setSelection(newLen);
		} else {
			editText.setSelection(savedSelStart);
		}
		if (delegate != null) {
			delegate.afterTextChanged(s);
		}
    }
}
