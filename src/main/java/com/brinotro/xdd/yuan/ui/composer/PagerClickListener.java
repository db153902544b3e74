/*
 * Reports -1 to the adapter's current item listener, if there is one, when a page is clicked
 * outside its grid items.
 */
package com.brinotro.xdd.yuan.ui.composer;

import android.view.View;

final class PagerClickListener implements View.OnClickListener {
    final ComposerPagerAdapter adapter;

    PagerClickListener(ComposerPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemSelected(-1);
        }
    }
}
