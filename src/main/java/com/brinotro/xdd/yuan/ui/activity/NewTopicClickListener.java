/*
 * Opens ForumNewTopicActivity for the current forum, passing activity.forumId under the extra key
 * com.brinotro.xdd.yuan.String. The receiving screen must read it under that same key.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class NewTopicClickListener implements View.OnClickListener {
    final ForumTopicListActivity activity;

    NewTopicClickListener(final ForumTopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final Intent aIntent = new Intent(activity, ForumNewTopicActivity.class);
        aIntent.putExtra("com.brinotro.xdd.yuan.String", activity.forumId);
        activity.startActivity(aIntent);
    }
}
