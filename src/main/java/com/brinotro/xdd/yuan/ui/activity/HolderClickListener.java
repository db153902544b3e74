/*
 * Keeps a MonthlyCheckHistoryActivity.ItemHolder for a row of the monthly history list; its click
 * handler takes no action.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HolderClickListener implements View.OnClickListener {
    final MonthlyCheckHistoryActivity.ItemHolder holder;

    HolderClickListener(MonthlyCheckHistoryActivity.ItemHolder itemHolder) {
        this.holder = itemHolder;
    }

    @Override
    public final void onClick(View view) {
    }
}
