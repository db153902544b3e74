/*
 * Click listener that shows the manage fragment's guide popup on any click.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ManageClickListener implements View.OnClickListener {
    final ManageFragment fragment;

    ManageClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.guidePopup.show();
    }
}
