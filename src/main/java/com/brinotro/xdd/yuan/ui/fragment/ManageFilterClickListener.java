package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageFilterClickListener implements View.OnClickListener {
    final ManageFragment fragment;

    ManageFilterClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Opens the filter with the fixed argument 3.
        ManageFragment.openFilter(this.fragment, 3);
    }
}
