package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Headquarters staff row click; it passes true to showStudentList, which opens that staff list.
 */
final class ManageEnableClickListener implements View.OnClickListener {

    ManageEnableClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.showStudentList(true);
    }

    private final ManageFragment fragment;
}
