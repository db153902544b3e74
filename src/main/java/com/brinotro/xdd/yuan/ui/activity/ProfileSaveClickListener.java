package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileSaveClickListener implements android.view.View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileSaveClickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	// The editor is opened by the activity; this only forwards the click.
    	activity.openDescriptionEditor();
    }
}
