/*
 * Click handler that only calls showOptionCountDialog on PublishActivity and changes no state
 * itself.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishResetClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishResetClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.showOptionCountDialog();
    }
}
