package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Click handler that sets the owning fragment's enabled state to false.
 */
final class ManageDisableClickListener implements View.OnClickListener {

    ManageDisableClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.showStudentList(false);
    }

    private final ManageFragment fragment;
}
