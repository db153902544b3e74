/*
 * Toggles the lunar flag for the birthday on the profile editor, keeping isLunar, the profile's
 * lunar value and the checkbox image in step.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class ProfileEditLunarToggleListener implements View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditLunarToggleListener(final ProfileEditActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        // A missing profile is loaded on demand; if it is still null afterwards the toggle is
        // abandoned, since there is no profile to update.
        if(this.activity.profile == null) {
            this.activity.loadProfile(!this.activity.profileLoaded);
            if(this.activity.profile == null) {
                return;
            }
        }

        if(!this.activity.isLunar) {
            this.activity.isLunar = true;
            this.activity.profile.lunar = 1;
            this.activity.lunarCheckBox.setImageResource(R.drawable.school_item_checked);
        }
        else {
            this.activity.isLunar = false;
            this.activity.profile.lunar = 0;
            this.activity.lunarCheckBox.setImageResource(R.drawable.school_item_unchecked);
        }

        // The birthday text is redrawn only for a set birthday; null or a time of 0 milliseconds
        // counts as unset.
        if(this.activity.profile.birthDay != null && this.activity.profile.birthDay.getTimeInMillis() != 0) {
            this.activity.updateBirthdayText();
        }
    }
}
