/*
 * On confirm, dismisses the dialog first, then starts the sign-out request through
 * SignOutDialog.signOut for its owner.
 */
package com.brinotro.xdd.yuan.views;

import android.content.DialogInterface;

final class SignOutConfirmListener implements DialogInterface.OnClickListener {
    final SignOutDialog owner;
    SignOutConfirmListener(final SignOutDialog owner) {
        this.owner = owner;
    }
    @Override
	public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        SignOutDialog.signOut(owner);
    }
}
