/*
 * Opens the profile of a comment's author when the avatar is tapped. It passes the user id under
 * the same extra key the name spans use, along with the activity's pending title and picture.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;

final class UserIconClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	final TopicComment comment;
	
	
	UserIconClickListener(CommentListAdapter adapter,TopicComment comment){
		this.adapter = adapter;
		this.comment = comment;
	}
	
	@Override
	public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, UserProfileActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", comment.userId);
        adapter.activity.startWithTitleOrPic(intent,adapter.activity.pendingTitle,adapter.activity.pendingTitlePicId);
	}
}
