/*
 * Dialog button handler whose only effect is dismissing the dialog it was clicked in, whichever
 * button was pressed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ViewClassDismissListener implements DialogInterface.OnClickListener {

	private final ViewClassActivity activity;
	
	ViewClassDismissListener(ViewClassActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
