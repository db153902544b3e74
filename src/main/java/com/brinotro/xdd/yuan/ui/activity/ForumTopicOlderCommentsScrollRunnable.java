/*
 * Selects list row comments.size() + 1, using the entries that LoadCommentsCallback just inserted,
 * so 20 inserted comments select row 21.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.TopicComment;

import java.util.List;

final class ForumTopicOlderCommentsScrollRunnable implements Runnable {
    final LoadCommentsCallback parent;
    final List comments;

    ForumTopicOlderCommentsScrollRunnable(LoadCommentsCallback loadCommentsCallback, List<TopicComment> entries) {
        this.parent = loadCommentsCallback;
        comments = entries;
    }

    @Override
    public void run() {
        parent.activity.listView.setSelection(comments.size() + 1);
    }
}
