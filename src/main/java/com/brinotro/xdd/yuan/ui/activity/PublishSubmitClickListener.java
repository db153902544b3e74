/*
 * Click handler that calls onPanelToggled with true on every click and leaves all panel changes to
 * the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishSubmitClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishSubmitClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	// Unlike PublishSendClickListener, opens the panel whatever the inputState.
    	activity.onPanelToggled(true);
    }
}
