/*
 * Click listener that opens class management from the manage fragment, whichever view was clicked.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageFilterClickListener implements View.OnClickListener {
    final ManageFragment fragment;

    ManageFilterClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Opens class management with the fixed argument 3.
        this.fragment.openMasterClassManage(3);
    }
}
