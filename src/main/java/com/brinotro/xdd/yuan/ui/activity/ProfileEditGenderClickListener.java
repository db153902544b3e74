package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileEditGenderClickListener implements View.OnClickListener {
    final /* synthetic */ ProfileEditActivity this$0;

    ProfileEditGenderClickListener(final ProfileEditActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onClick(final View arg1) {
        // Passes the fixed argument 1 to the activity. The view is ignored.
        this.this$0.openPhotoGrid(1);
    }
}
