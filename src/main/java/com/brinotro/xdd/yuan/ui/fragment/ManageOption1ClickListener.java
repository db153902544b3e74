package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Sends every click to editSchoolProfile; the listener itself keeps no state.
 */
final class ManageOption1ClickListener implements View.OnClickListener {

    ManageOption1ClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.editSchoolProfile();
    }

    private final ManageFragment fragment;
}
