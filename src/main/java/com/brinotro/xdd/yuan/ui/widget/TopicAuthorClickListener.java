/*
 * Click listener that opens UserProfileActivity for the topic's author. The author's userId goes
 * into the intent under the "com.brinotro.xdd.yuan.String" extra key. The activity then starts it
 * through startWithTitleOrPic with its own pendingTitle and pendingTitlePicId, read at click time
 * rather than when the listener was built.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;

final class TopicAuthorClickListener implements View.OnClickListener {
    final TopicItemView topicView;
    final BaseActivity activity;
    final Topic topic;

    TopicAuthorClickListener(TopicItemView topicitemview,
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
