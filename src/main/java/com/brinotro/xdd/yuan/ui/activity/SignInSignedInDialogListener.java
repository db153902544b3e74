/*
 * OK button of the already-signed-in dialog built by SignInCallback. It dismisses the dialog, then
 * starts HomeActivity from the owner's activity with the same flag that the success path uses.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class SignInSignedInDialogListener implements DialogInterface.OnClickListener {
    final SignInCallback owner;

    SignInSignedInDialogListener(SignInCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(owner.activity, HomeActivity.class);
        intent.setFlags(67108864);
        owner.activity.startActivity(intent);
    }
}
