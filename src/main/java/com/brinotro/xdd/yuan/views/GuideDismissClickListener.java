/*
 * Click handler that dismisses the GuidePopupView it was created with.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class GuideDismissClickListener implements View.OnClickListener {
	
	final GuidePopupView popupView;
	
	GuideDismissClickListener(GuidePopupView popupView) {
		this.popupView = popupView;
	}
	
	public void onClick(View v) {
		popupView.dismiss();
	}
}
