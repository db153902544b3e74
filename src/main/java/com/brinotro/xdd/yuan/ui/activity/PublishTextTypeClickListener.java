package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishTextTypeClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishTextTypeClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Re-selecting scope 2 does nothing; switching clears the selection and any pending items.
        if (activity.scope != 2) {
            PublishActivity.access$4400(activity, 2);
            activity.selectedItems.clear();
            if (activity.pendingItems != null) {
                activity.pendingItems.clear();
                PublishActivity.access$9300(activity);
            }
            // Reads scope after access$4400 ran with 2, so it uses whatever value that call left.
            PublishActivity.access$6900(activity, activity.scope);
        }
    }
}
