/*
 * Title bar handler for the transfer screen that maps the left button to onBackPressed. Taps on
 * any other target, the right button included, are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class TransferTitleBarListener implements TitleActionBar.ButtonClickListener {

    final TransferActivity activity;

    TransferTitleBarListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            activity.onBackPressed();
        }
    }
}
