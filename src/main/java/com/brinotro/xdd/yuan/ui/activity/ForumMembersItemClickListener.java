/*
 * Handles taps on the forum member list. The position is turned into an adapter index, and a tap
 * at or past the end loads the next page. A tap on a member opens that user's profile, titled with
 * pendingTitle.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.ui.adapter.MemberListAdapter;

final class ForumMembersItemClickListener implements AdapterView.OnItemClickListener {
    
    final ForumMembersActivity activity;
    
    ForumMembersItemClickListener(ForumMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removing the header rows gives the adapter index. With 1 header and 10 members, position
        // 11 becomes 10, which is not less than 10, so the next page loads.
        position -= activity.memberList.getHeaderViewsCount();
        if (position >= activity.memberAdapter.getCount()) {
            ForumMembersActivity.loadNextPage(activity);
            return;
        } 
        MemberListAdapter.MemberEntry entry = activity.memberAdapter.getMember(position);
        // When no entry exists at the index, the tap does nothing.
        if (entry != null) {
            Intent intent = new Intent(activity, UserProfileActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", entry.user.id);
            activity.startWithTitle(intent, activity.pendingTitle);
        }
    }
}
