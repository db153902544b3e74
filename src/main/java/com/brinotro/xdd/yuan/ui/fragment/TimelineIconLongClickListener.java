/*
 * A long press opens the current profile's icon URL in PhotoViewActivity with Type 1, using a
 * zoom-in enter animation.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.activity.PhotoViewActivity;

final class TimelineIconLongClickListener implements View.OnLongClickListener {

    TimelineIconLongClickListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        String url = fragment.currentProfile.icon;
        // A null or empty URL skips the launch.
        if (url != null && url.length() > 0) {
            Intent intent = new Intent(fragment.getActivity(), PhotoViewActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", url);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
            fragment.startActivity(intent);
            // overridePendingTransition must come right after startActivity for the animation to
            // apply to that launch.
            fragment.getActivity().overridePendingTransition(R.anim.anim_photoview_zoom_enter,
                    R.anim.anim_splash_fade_out);
        }
        // Returning true consumes the long press even when nothing opened, so no normal click
        // follows.
        return true;
    }

    private final TimelineFragment fragment;
}
