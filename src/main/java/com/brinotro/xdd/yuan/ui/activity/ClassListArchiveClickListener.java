/*
 * When clicked, opens ArchivedClass from the class list through startWithTitle, passing the
 * activity's pendingTitle.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class ClassListArchiveClickListener implements View.OnClickListener {
    final ClassListActivity activity;

    ClassListArchiveClickListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, ArchivedClass.class);
        this.activity.startWithTitle(intent, this.activity.pendingTitle);
    }
}
