/*
 * When clicked, opens UserTimelineActivity for the school's userId with pendingTitle. The click
 * does nothing while school is null, for example before ClassListLoadTask has set it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class ClassListTimelineClickListener implements View.OnClickListener {
    final ClassListActivity activity;

    ClassListTimelineClickListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.school != null) {
            Intent intent = new Intent(this.activity, UserTimelineActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", this.activity.school.userId);
            this.activity.startWithTitle(intent, this.activity.pendingTitle);
        }
    }
}
