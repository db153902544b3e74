/*
 * Click handler that asks the profile editor to show its dialog with id 4, silently ignoring any
 * exception thrown while doing so.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileEditShowDialogListener implements View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditShowDialogListener(final ProfileEditActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        try {
            this.activity.showDialog(4);
        }
        catch(Exception ex) {
        }
    }
}
