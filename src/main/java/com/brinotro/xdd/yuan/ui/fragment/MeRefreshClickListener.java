/*
 * Each click asks the fragment to load the user info again through fetchUserInfo.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class MeRefreshClickListener implements View.OnClickListener {

    MeRefreshClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.fetchUserInfo();
    }

    private final MeFragment fragment;
}
