/*
 * Opens SingleEditorActivity for result with request code 0 to edit the profile name. It passes
 * the profile id, a title string and a true from-profile-edit flag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.R;

final class ProfileEditNameClickListener implements android.view.View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditNameClickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // With no profile loaded, the click only calls loadProfile with the negation of
        // profileLoaded and opens no editor.
        if (activity.profile == null) {
            activity.loadProfile(!activity.profileLoaded);
            return;
        }
        Intent intent = new Intent(activity, SingleEditorActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", activity.profile.id);
        intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.title_text", activity
                .getString(R.string.modified_name));
        intent.putExtra("com.xdddev.yuan.from.profile.edit", true);
        activity.startActivityForResult(intent, 0);
    }
}
