/*
 * Click handler that calls showAreaDialog with argument 0 on the profile editor for every click,
 * ignoring the clicked view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileEditBirthdayClickListener implements View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditBirthdayClickListener(final ProfileEditActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        this.activity.showAreaDialog(0);
    }
}
