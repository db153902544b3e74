package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Click handler that sets the owning fragment's enabled state to true.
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
