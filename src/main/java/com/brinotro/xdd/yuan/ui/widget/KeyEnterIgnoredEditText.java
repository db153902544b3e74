/*
 * EditText that leaves the Enter key unhandled by returning false from onKeyDown before any other
 * processing; every other key goes through KEditText's recovery.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyEnterIgnoredEditText extends KEditText {

	public KeyEnterIgnoredEditText(Context context) {
		super(context);
	}

	public KeyEnterIgnoredEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyEnterIgnoredEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		try {
			return super.onKeyDown(keyCode, event);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}

}
