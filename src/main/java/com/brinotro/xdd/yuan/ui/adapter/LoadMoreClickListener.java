/*
 * Handles taps on the comment list's load-more row: it asks the owning activity for more comments,
 * then at once swaps the row's show-more button for its progress spinner.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.View;

final class LoadMoreClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	LoadMoreClickListener(CommentListAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		adapter.activity.loadMoreComments();
        CommentListAdapter.CommentViewHolder holder = (CommentListAdapter.CommentViewHolder)v.getTag();
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.showMoreButton.setVisibility(View.GONE);
        
	}
}
