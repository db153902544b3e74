/*
 * Opens PhotoGridActivity with Type 1, sending the fragment's userId under the medal grid student
 * id key. MePhotoGridAltClickListener differs only in sending Type 0.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.PhotoGridActivity;

final class MePhotoGridClickListener implements View.OnClickListener {

    MePhotoGridClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PhotoGridActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", fragment.userId);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        fragment.startWithTitle(intent);
    }

    private final MeFragment fragment;
}
