/*
 * On click, dismisses the guide popup first and then calls loadClasses, so the popup is closed
 * before the class list reloads.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageRefreshClickListener implements View.OnClickListener {

    ManageRefreshClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.guidePopup.dismissPopup();
        fragment.loadClasses();
    }

    private final ManageFragment fragment;
}
