/*
 * Handles a tap on the timeline avatar. When canEditCover allows it, the tap opens the photo grid
 * with argument 0. Otherwise it opens PhotoViewActivity on the user's icon with the zoom-enter
 * transition.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.R;

final class TimelineAvatarClickListener implements View.OnClickListener {
    final UserTimelineActivity activity;

    TimelineAvatarClickListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        if(activity.canEditCover()){
            activity.openPhotoGrid(0);
        } else {
            intent = new Intent(activity, PhotoViewActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", activity.user.icon);
            // A null or empty icon sends type 4 together with the user's gender as the flag extra;
            // any other icon sends type 1.
            if (activity.user.icon == null || activity.user.icon.length() == 0) {
                intent.putExtra("com.brinotro.xdd.yuan.Type", 4);
                intent.putExtra("com.brinotro.xdd.yuan.flag", activity.user.gender);
            }else
                intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_photoview_zoom_enter, R.anim.anim_splash_fade_out);
        }
    }
}
