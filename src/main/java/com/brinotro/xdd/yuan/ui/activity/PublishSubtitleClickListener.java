/*
 * Opens the option-name editor for index 1, the second option, filled with that option's current
 * text.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishSubtitleClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishSubtitleClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.editOptionName(1, activity.mTwoOptionContent.getText().toString());
    }
}
