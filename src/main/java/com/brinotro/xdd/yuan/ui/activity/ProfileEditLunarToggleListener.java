package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class ProfileEditLunarToggleListener implements View.OnClickListener {
    final /* synthetic */ ProfileEditActivity this$0;

    ProfileEditLunarToggleListener(final ProfileEditActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onClick(final View arg1) {
        // Without a profile, the activity is asked for one. If the profile is still null, the
        // click is dropped.
        if(this.this$0.profile == null) {
            this.this$0.loadProfile(!this.this$0.profileLoaded);
            if(this.this$0.profile == null) {
                return;
            }
        }

        // isLunar, profile.lunar (1 or 0) and the checkbox image always flip together.
        if(!this.this$0.isLunar) {
            this.this$0.isLunar = true;
            this.this$0.profile.lunar = 1;
            this.this$0.lunarCheckBox.setImageResource(R.drawable.school_item_checked);
        }
        else {
            this.this$0.isLunar = false;
            this.this$0.profile.lunar = 0;
            this.this$0.lunarCheckBox.setImageResource(R.drawable.school_item_unchecked);
        }

        // The follow-up runs only when a birthday is set and is not at epoch millisecond 0.
        if(this.this$0.profile.birthDay != null && this.this$0.profile.birthDay.getTimeInMillis() != 0) {
            this.this$0.updateBirthdayText();
        }
    }
}
