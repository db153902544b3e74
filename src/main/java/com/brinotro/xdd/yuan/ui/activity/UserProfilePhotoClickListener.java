/*
 * Opens the user's icon in PhotoViewActivity, passing the icon string and type 1, with a zoom-in
 * enter animation and a fade-out exit animation.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.R;

final class UserProfilePhotoClickListener implements View.OnClickListener {

    final UserProfileActivity activity;

    UserProfilePhotoClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A null user, or a null or empty icon, leaves nothing to show, so the tap is ignored.
        if ((activity.user == null) || (activity.user.icon == null) || (activity.user.icon.length() <= 0)) {
            return;
        }
        Intent input = new Intent(activity, PhotoViewActivity.class);
        input.putExtra("com.brinotro.xdd.yuan.String", activity.user.icon);
        input.putExtra("com.brinotro.xdd.yuan.Type", 1);
        activity.startActivity(input);
        // overridePendingTransition is called right after startActivity so the animations apply to
        // this launch.
        activity.overridePendingTransition(R.anim.anim_photoview_zoom_enter, R.anim.anim_splash_fade_out);
    }
}
