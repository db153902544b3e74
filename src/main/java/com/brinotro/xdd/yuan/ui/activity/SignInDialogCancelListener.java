/*
 * Dialog button handler whose only action is dismissing the dialog the tap came from.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class SignInDialogCancelListener implements DialogInterface.OnClickListener {
    final SignInActivity activity;

    SignInDialogCancelListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
