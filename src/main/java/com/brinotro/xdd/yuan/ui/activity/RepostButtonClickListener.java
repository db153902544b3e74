/*
 * Click handler that calls onPanelToggled(true) on the repost activity for every click, never
 * false.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class RepostButtonClickListener implements View.OnClickListener {
    final RepostActivity activity;

    RepostButtonClickListener(RepostActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onPanelToggled(true);
    }
}
