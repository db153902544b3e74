/*
 * Opens UserTimelineActivity for the displayed profile's id through startWithTitle.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;

final class MeUserTimelineClickListener implements View.OnClickListener {

    MeUserTimelineClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), UserTimelineActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", fragment.profile.id);
        // 12 is sent under the Int key; MeLogoutClickListener opens the same activity without this
        // extra.
        intent.putExtra("com.brinotro.xdd.yuan.Int",
                12);
        fragment.startWithTitle(intent);
    }
    
    private final MeFragment fragment;
}
