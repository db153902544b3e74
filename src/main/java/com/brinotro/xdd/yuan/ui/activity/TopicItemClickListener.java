/*
 * Opens the tapped topic from the forum topic list. Position 0 is treated as the header and only
 * turns off the list's clickable flag. Any other position is shifted by the header count to give
 * an adapter position.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Topic;

/**
 * 讨论列表点击事件处理
 * 
 */
final class TopicItemClickListener implements AdapterView.OnItemClickListener {
    final ForumTopicListActivity activity;

    TopicItemClickListener(final ForumTopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        final int headerViewsCount = activity.listView.getHeaderViewsCount();
        if (position == 0) {
            // 取消Header的点击
            activity.listView.setClickable(false);
        } else {
            // With one header, a tap at position 3 reads adapter topic 2, and a null topic is
            // ignored.
            final Topic item = activity.adapter.getTopic(position - headerViewsCount);
            if (item != null) {
                activity.openTopic(item);
            }
        }
    }
}
