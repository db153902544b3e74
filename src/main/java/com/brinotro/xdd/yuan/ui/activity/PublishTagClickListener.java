/*
 * Opens the option-name editor for index 2, the third option, filled with its current text.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishTagClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishTagClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.editOptionName(2, activity.mThreeOptionContent.getText().toString());
    }
}
