/*
 * Holds the activity given at construction and passes it to the static helper on every click.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Click handler that opens the icon chooser through ForumCreateActivity.chooseIcon.
 */
final class ForumCreateSubmitListener implements View.OnClickListener {
    
    final ForumCreateActivity activity;
    
    ForumCreateSubmitListener(ForumCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ForumCreateActivity.chooseIcon(activity);
    }
}
