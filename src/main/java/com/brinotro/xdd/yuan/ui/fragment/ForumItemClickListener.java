/*
 * Item click listener for the forum list. It maps the clicked row to a forum, stores that forum's
 * id on the fragment, and opens the forum's topic list for a result.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumTopicListActivity;

final class ForumItemClickListener implements AdapterView.OnItemClickListener {
    final ForumFragment fragment;

    ForumItemClickListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header rows are counted in position, so they are subtracted to index the adapter; for
        // example, with one header, position 3 maps to adapter item 2.
        Forum forum = (Forum) this.fragment.adapter.getItem(position - this.fragment.forumList.getHeaderViewsCount());
        this.fragment.pendingForumId = forum.forumId;
        Intent intent = new Intent((BaseActivity) this.fragment.getActivity(), ForumTopicListActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", forum.forumId);
        // Request code 72 identifies this launch when the topic list returns its result.
        this.fragment.startForResultWithTitle(intent, 72);
    }
}
