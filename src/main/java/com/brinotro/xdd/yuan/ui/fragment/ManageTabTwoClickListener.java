/*
 * Each click calls openMasterClassManage on the fragment with the fixed argument 2; the listener
 * holds only the fragment reference.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageTabTwoClickListener implements View.OnClickListener {

    ManageTabTwoClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Passes manage type 2; the sibling listeners use 0 and 1.
        fragment.openMasterClassManage(2);
    }

    private final ManageFragment fragment;
}
