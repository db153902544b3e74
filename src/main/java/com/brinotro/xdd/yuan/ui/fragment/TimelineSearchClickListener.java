/*
 * Each click starts SearchActivity through the fragment's startWithTitle, using an explicit intent
 * with no extras.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.SearchActivity;

final class TimelineSearchClickListener implements View.OnClickListener {

    TimelineSearchClickListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
        fragment.startWithTitle(intent);
    }

    private final TimelineFragment fragment;
}
