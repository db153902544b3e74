/*
 * Opens the option-name editor for index 3, the fourth option, filled with the fourth option's
 * current text.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishCategoryClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishCategoryClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.editOptionName(3, activity.mFourOptionContent.getText().toString());
    }
}
