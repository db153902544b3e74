package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Staff row click; it passes false to showStudentList, which opens the school staff list.
 */
final class ManageCancelClickListener implements View.OnClickListener {

    ManageCancelClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.showStudentList(false);
    }

    private final ManageFragment fragment;
}
