package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Cancel click; it passes false to setEnabled on the owning fragment.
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
