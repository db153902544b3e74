/*
 * Dismisses the sign-out dialog on cancel; the owner reference is stored but this handler doesn't
 * read it.
 */
package com.brinotro.xdd.yuan.views;

import android.content.DialogInterface;

final class SignOutCancelListener implements DialogInterface.OnClickListener {
    final SignOutDialog owner;
    SignOutCancelListener(final SignOutDialog owner) {
        this.owner = owner;
    }
    @Override
	public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
