/*
 * Confirm handler for SingleEditorActivity: it dismisses the dialog first, then saves the name
 * through updateProfileName when fromProfile is set, and through updateUserName otherwise.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ConfirmChoiceClickListener implements android.content.DialogInterface.OnClickListener {

    private final SingleEditorActivity activity;

    ConfirmChoiceClickListener(SingleEditorActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.fromProfile) {
            activity.updateProfileName();
        } else {
            activity.updateUserName();
        }
    }

}
