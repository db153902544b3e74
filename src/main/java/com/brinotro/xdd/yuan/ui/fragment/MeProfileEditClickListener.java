/*
 * Each click starts ProfileEditActivity through the fragment's startWithTitle, using an explicit
 * intent with no extras; nothing else is read or changed here.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.ProfileEditActivity;

final class MeProfileEditClickListener implements View.OnClickListener {

    MeProfileEditClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ProfileEditActivity.class);
        fragment.startWithTitle(intent);
    }

    private final MeFragment fragment;
}
