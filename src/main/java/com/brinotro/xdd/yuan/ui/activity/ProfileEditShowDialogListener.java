package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileEditShowDialogListener implements View.OnClickListener {
    final /* synthetic */ ProfileEditActivity this$0;

    ProfileEditShowDialogListener(final ProfileEditActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onClick(final View arg1) {
        // Any exception from showing dialog 4 is swallowed, and the click then does nothing.
        try {
            this.this$0.showDialog(4);
        }
        catch(Exception ex) {
        }
    }
}
