/*
 * Each click builds an explicit intent for AccountManageActivity from the fragment's activity. It
 * starts that intent through the fragment's startWithTitle and adds no extras.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.AccountManageActivity;

final class MeAccountManageClickListener implements View.OnClickListener {

    MeAccountManageClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AccountManageActivity.class);
        fragment.startWithTitle(intent);
    }

    private final MeFragment fragment;
}
