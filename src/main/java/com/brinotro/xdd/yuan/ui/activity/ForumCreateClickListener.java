/*
 * Click handler that opens the forum description editor of the create screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ForumCreateClickListener implements View.OnClickListener {

    final ForumCreateActivity activity;
    
    ForumCreateClickListener(ForumCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openDescEditor();
    }
}
