/*
 * Handles a dialog button by finishing ProfileEditActivity with a slide-right transition and then
 * dismissing the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.R;

final class ProfileExitDialogListener implements android.content.DialogInterface.OnClickListener {
    final ProfileEditActivity activity;

    ProfileExitDialogListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	activity.finish();
    	// overridePendingTransition is called right after finish so the slide animation applies to
    	// this exit.
    	activity.overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
    	dialoginterface.dismiss();
    }
}
