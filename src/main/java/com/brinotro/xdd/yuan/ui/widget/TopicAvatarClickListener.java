/*
 * Click listener for a topic's avatar that opens UserProfileActivity for the topic's userId,
 * stored under the "com.brinotro.xdd.yuan.String" extra key. The intent starts through the
 * activity's startWithTitleOrPic with the pendingTitle and pendingTitlePicId the activity holds
 * when the tap happens, not when the listener was made.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;

final class TopicAvatarClickListener implements View.OnClickListener {
    final TopicItemView topicView;
    final BaseActivity activity;
    final Topic topic;

    TopicAvatarClickListener(TopicItemView topicitemview,
                             BaseActivity baseactivity2, Topic topic) {
        this.topicView = topicitemview;
        this.activity = baseactivity2;
        this.topic = topic;
    }

    public final void onClick(View v) {
        Intent localIntent = new Intent(this.activity,
                                        UserProfileActivity.class);

        localIntent.putExtra("com.brinotro.xdd.yuan.String",
                             this.topic.userId);
        this.activity.startWithTitleOrPic(localIntent,
                                          this.activity.pendingTitle,
                                          this.activity.pendingTitlePicId);
    }
}
