package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageTabZeroClickListener implements View.OnClickListener {

    ManageTabZeroClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Manage type 0 is the first row; the sibling listeners pass 1 and 2.
        fragment.openMasterClassManage(0);
    }

    private final ManageFragment fragment;
}
