/*
 * Click handler for the comment list's load-more row: asks the adapter's activity to load more
 * comments, then swaps that row's show-more text for its progress bar.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.View;

final class ShowMoreClickListener implements View.OnClickListener {
	final CommentAdapter adapter;
	
	ShowMoreClickListener(CommentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View arg0) {
		adapter.activity.loadMoreComments();
		
		// 显示进度条，隐藏“显示更多”
		CommentAdapter.CommentViewHolder holder = (CommentAdapter.CommentViewHolder) arg0.getTag();
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.showMoreView.setVisibility(View.GONE);
	}

}
