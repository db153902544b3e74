package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Click handler that opens the icon chooser through ForumInfoActivity.chooseIcon.
 */
final class ForumInfoSaveListener implements View.OnClickListener {
        
    final ForumInfoActivity activity;
        
    ForumInfoSaveListener(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ForumInfoActivity.chooseIcon(activity);
    }
}
