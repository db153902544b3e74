/*
 * Click handler that calls openPhotoGrid with argument 1 on the profile editor for every click,
 * ignoring the clicked view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ProfileEditGenderClickListener implements View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditGenderClickListener(final ProfileEditActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        this.activity.openPhotoGrid(1);
    }
}
