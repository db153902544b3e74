/*
 * Click handler whose onClick has an empty body; it holds the GuidePopupView passed at
 * construction.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

/**
 * 不作任何事
 */
final class GuideNoOpClickListener implements View.OnClickListener {
	
	final GuidePopupView popupView;
	
	GuideNoOpClickListener(GuidePopupView popupView) {
		this.popupView = popupView;
	}
	
	public void onClick(View v) {
	}
	
}
