/*
 * Turns a tap in the parent-contact dialog into a phone number taken from the activity, then texts
 * that number when action is 3 and dials it otherwise.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import java.util.List;

final class ViewClassChoiceListener implements DialogInterface.OnClickListener {
	
	private final ViewClassActivity activity;
	private final List items;
	private final int action;
	
	ViewClassChoiceListener(ViewClassActivity activity, List items, int action) {
		this.activity = activity;
		this.items = items;
		this.action = action;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String mobile;
		// With a one-item list the tapped index is ignored: the mother's number wins when present,
		// then the father's, and with neither nothing happens.
		if(items.size() == 1) {
			if(!ViewClassActivity.isEmpty(activity.momMobile)) {
				mobile = activity.momMobile;
			} else if(!ViewClassActivity.isEmpty(activity.dadMobile)) {
				mobile = activity.dadMobile;
			} else {
				return;
			}
		} else {
			// With more items, index 0 is the father and 1 the mother; any other index returns
			// without acting.
			switch (which) {
				case 0: {
					mobile = activity.dadMobile;
					break;
				} case 1: {
					mobile = activity.momMobile;
					break;
				} default: {
					return;
				}
			}
		}
		// 最终调用方法
		if(action == 3) {
			activity.sendSms(mobile);
		} else {
			activity.dialNumber(mobile);
		}
	}
}
