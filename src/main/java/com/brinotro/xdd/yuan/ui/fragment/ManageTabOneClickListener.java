/*
 * Each click calls openMasterClassManage on the fragment with the fixed argument 1; the listener
 * holds only the fragment reference.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageTabOneClickListener implements View.OnClickListener {

    ManageTabOneClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Passes manage type 1; the sibling listeners use 0 and 2.
        fragment.openMasterClassManage(1);
    }

    private final ManageFragment fragment;
}
