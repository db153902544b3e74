package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ProfileEditDismissListener implements DialogInterface.OnClickListener {
    final /* synthetic */ ProfileEditActivity this$0;

    ProfileEditDismissListener(final ProfileEditActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Only dismisses the dialog. The activity's state is left unchanged.
     */
    public final void onClick(final DialogInterface arg1, final int arg2) {
        arg1.dismiss();
    }
}
