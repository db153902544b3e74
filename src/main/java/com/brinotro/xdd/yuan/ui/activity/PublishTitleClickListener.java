/*
 * Opens the option-name editor for index 0, the first option, filled with its current text.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishTitleClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishTitleClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.editOptionName(0, activity.mOneOptionContent.getText().toString());
    }
}
