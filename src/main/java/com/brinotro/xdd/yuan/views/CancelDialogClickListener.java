/*
 * Handles the negative button of the save-media dialog; clicking it does nothing besides the
 * dialog's own dismissal.
 */
package com.brinotro.xdd.yuan.views;

import android.content.DialogInterface;

final class CancelDialogClickListener implements
		DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}

	final SaveMediaClickListener owner;

    CancelDialogClickListener(SaveMediaClickListener listener) {
        owner = listener;
    }

}
