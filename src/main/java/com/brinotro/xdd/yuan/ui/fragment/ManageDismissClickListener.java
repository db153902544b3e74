package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Dismiss click; it also passes false to setEnabled on the owning fragment.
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
