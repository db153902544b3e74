/*
 * Each click starts ActivityActivity with an explicit intent built on the fragment's activity. It
 * goes through startWithTitle like the other navigation listeners here and adds no extras.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.ActivityActivity;

final class TimelineActivityClickListener implements View.OnClickListener {

    TimelineActivityClickListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ActivityActivity.class);
        fragment.startWithTitle(intent);
    }

    private final TimelineFragment fragment;
}
