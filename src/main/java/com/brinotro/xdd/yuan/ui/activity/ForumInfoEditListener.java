/*
 * Click handler that opens the forum description editor from the info screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ForumInfoEditListener implements View.OnClickListener {
    
    final ForumInfoActivity activity;
    
    ForumInfoEditListener(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openDescEditor();
    }
}
