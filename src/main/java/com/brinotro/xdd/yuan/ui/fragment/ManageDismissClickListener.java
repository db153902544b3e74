package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Staff row click; it also passes false to showStudentList, which opens the school staff list.
 */
final class ManageDismissClickListener implements View.OnClickListener {

    ManageDismissClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.showStudentList(false);
    }

    private final ManageFragment fragment;
}
