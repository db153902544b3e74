/*
 * RelativeLayout that carries an integer layout id for callers to read back; it holds -1 until
 * setLayoutId is called, and nothing else in the class uses it.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KRelativeLayout extends RelativeLayout {
	private int layoutId = -1;

	public KRelativeLayout(Context context) {
		super(context);
	}

	public KRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final int getLayoutId() {
		return layoutId;
	}

	public final void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}
}
