/*
 * Opens PhotoGridActivity with Type 0, sending the fragment's userId under the medal grid student
 * id key. MePhotoGridClickListener differs only in sending Type 1.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.PhotoGridActivity;

final class MePhotoGridAltClickListener implements View.OnClickListener {

    MePhotoGridAltClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PhotoGridActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", fragment.userId);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        fragment.startWithTitle(intent);
    }

    private final MeFragment fragment;
}
