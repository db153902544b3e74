/*
 * Runnable that shows the home guide popup when one exists and does nothing otherwise.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class HomeRefreshRunnable implements Runnable {

	final HomeActivity activity;

	HomeRefreshRunnable(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(activity.guidePopup != null){
			activity.guidePopup.show();
		}
	}

}
