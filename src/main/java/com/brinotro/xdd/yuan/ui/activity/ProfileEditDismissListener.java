/*
 * Dialog button handler that just dismisses the dialog; the stored profile editor reference is not
 * used by the click.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ProfileEditDismissListener implements DialogInterface.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditDismissListener(final ProfileEditActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
