/*
 * AlertDialog and builder variants whose show methods catch any Exception thrown while showing, so
 * a failed show is swallowed instead of reaching the caller.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

public final class SafeAlertDialog extends AlertDialog {
	protected SafeAlertDialog() {
		super(null);
	}

	@Override
	public final void show() {
		try {
			super.show();
		} catch (Exception e) {
			// failures while showing are ignored
		}
	}

	/**
	 * Callers that use this builder must check the returned dialog before they use it.
	 */
	public static final class SafeAlertDialogBuilder extends Builder {
		public SafeAlertDialogBuilder(Context context) {
			super(context);
		}

		@Override
		public final AlertDialog show() {
			AlertDialog alertDialog = null;
			try {
				alertDialog = super.show();
			} catch (Exception e) {
				// failures while showing are ignored; null is returned
			}
			return alertDialog;
		}
	}
}
