/*
 * Click handler that only calls chooseSurveyClasses on PublishActivity, so the class choice
 * happens there.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishRefreshClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishRefreshClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.chooseSurveyClasses();
    }
}
