/*
 * Each click shows the fragment's guide popup; ManageRefreshClickListener dismisses it before
 * reloading classes.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageStartClickListener implements View.OnClickListener {

    ManageStartClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.guidePopup.show();
    }

    private final ManageFragment fragment;
}
