/*
 * Opens PhotoGridActivity with Type 0, passing the fragment's cacheKey under the medal grid
 * student id key. TimelinePhotoGridClickListener differs only in sending Type 1.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.PhotoGridActivity;

final class TimelinePhotoGridAltClickListener implements View.OnClickListener {

    TimelinePhotoGridAltClickListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PhotoGridActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", fragment.cacheKey);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        fragment.startWithTitle(intent);
    }

    private final TimelineFragment fragment;
}
