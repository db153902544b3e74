package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileEditBirthdayClickListener implements View.OnClickListener {
    final /* synthetic */ ProfileEditActivity this$0;

    ProfileEditBirthdayClickListener(final ProfileEditActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onClick(final View arg1) {
        // Passes the fixed argument 0 to the activity. The view is ignored.
        this.this$0.showAreaDialog(0);
    }
}
