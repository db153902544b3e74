/*
 * Lists a note's comments, with an optional load-more row at index 0 marked by a null userId.
 * setComments replaces the list, insertComments puts comments just after that row, and
 * addLoadMorePlaceholder and removeLoadMorePlaceholder manage the row itself. getFirstCommentTime
 * gives the time of the first real comment. getView draws either a normal comment (avatar, author,
 * reply prefix plus text or voice, relative time) or the load-more row, and clicks go back to
 * NoteDetailsActivity to load more, open a user page or select a comment.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.ui.activity.NoteDetailsActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.VoiceView;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

public final class CommentAdapter extends BaseAdapter {

	private List<Comment> comments = new ArrayList<Comment>();

	NoteDetailsActivity activity;
	
	private Boolean hasMore = false;
	
	public CommentAdapter(NoteDetailsActivity activity, Boolean hasMore) {
		
		this.activity = activity;
		this.hasMore = hasMore;

	}

	/**
	 * Null leaves the list unchanged; otherwise any load-more row is replaced too.
	 */
	public void setComments(List<Comment> comments) {
		if (comments != null) {
			this.comments.clear();
			this.comments.addAll(comments);
		}
	}

	public void insertComments(List<Comment> comments) {
		// E.g. [placeholder, c1] plus [a, b] gives [placeholder, a, b, c1]; without a detected
		// placeholder they go to the front.
		int index = hasLoadMorePlaceholder() ? 1 : 0;
		this.comments.addAll(index, comments);
	}

	public void addLoadMorePlaceholder() {
		if (!hasLoadMorePlaceholder()) {
			// A null userId is the marker every method here uses to recognise this row.
			Comment placeholder = new Comment();
			placeholder.userId = null;
			placeholder.createAt = null;
			this.comments.add(0, placeholder);
		}
	}

	private boolean hasLoadMorePlaceholder() {
		// Needs a second element, so a list holding only the placeholder returns false.
		return comments.size() > 1 && comments.get(0).userId == null;
	}

	public void removeLoadMorePlaceholder() {
		// Unlike hasLoadMorePlaceholder, this also removes a placeholder that is the only element.
		if (comments.size() > 0 && comments.get(0).userId == null) {
			comments.remove(0);
		}
	}

	/**
	 * 返回已加载的第一个评论的时间；
	 * 如果没有评论，返回-1；
	 * 当有更多项可以加载时，返回第二个评论的时间。
	 */
	public long getFirstCommentTime() {
		long result = -1L;
		if (comments.size() > 0) {
			// E.g. [placeholder, c1, c2] gives c1's time, and an empty list gives -1.
			int index = hasLoadMorePlaceholder() ? 1 : 0;
			Comment comment = comments.get(index);
			if (comment != null && comment.userId != null) {
				// Real comments must carry createAt, or this throws.
				result = comment.createAt.getTimeInMillis();
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	public Comment getComment(int position) {
		// Positions at or past the end return null instead of throwing.
		return comments != null && comments.size() > position ? comments.get(position) : null;
	}
	/**
	 * Position last chosen through CommentClickListener; it starts at 0 and resetExpandedPosition
	 * sets it to -1.
	 */
	private int expandedPosition;
	public void resetExpandedPosition() {
		expandedPosition = -1;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.comment_item, parent, false);
			holder = new CommentViewHolder();

			holder.normalContainer = convertView.findViewById(R.id.comment_item_normal);
			holder.icon = (ImageView) convertView.findViewById(R.id.comment_icon);
			holder.authorView = (TextView) convertView.findViewById(R.id.comment_author);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_content_text);
			holder.voiceView = (VoiceView) convertView.findViewById(R.id.comment_content_voice);
			// Lets clickable spans in the content respond to taps.
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.timeView = (TextView) convertView.findViewById(R.id.comment_time);
			holder.moreRefreshView = convertView.findViewById(R.id.refresh_more);
			holder.showMoreView = (TextView) convertView.findViewById(R.id.show_more_comments);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);

			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		Comment comment = comments.get(position);
		if (comment != null) {
			if (comment.userId != null) {
				convertView.setClickable(false);
				holder.moreRefreshView.setVisibility(View.GONE);
				holder.normalContainer.setVisibility(View.VISIBLE);
				User user = UserDao.getUser(comment.userId);
				ImageLoader.displayUserAvatar(holder.icon, activity, user);
				// An author missing from UserDao shows an empty name, and the avatar call receives
				// a null user.
				EmotionHelper.setEmoticonText(holder.authorView, user != null ? user.getFullName() : "");

				SpannableStringBuilder replyToPart = new SpannableStringBuilder();
				// The reply prefix is the reply label, the target user's span and a colon, placed
				// before the text.
				if (comment.replyUserId != null && comment.replyUserId.length() > 0) {	
					replyToPart.append(activity.getString(R.string.comment_reply))
						.append(TextSpanUtils.buildUserText(activity, comment.replyUserId, holder.contentView.getTextSize()))
						.append(activity.getString(R.string.common_colon));
				}
				// Voice comments pass text and len to the voice view, and only the reply prefix,
				// if any, appears as text.
				if (comment.isVoice()) {
					holder.voiceView.setVisibility(View.VISIBLE);
					holder.voiceView.bind(activity, comment.text, comment.len);
				} else {
					holder.voiceView.setVisibility(View.GONE);
					holder.voiceView.clearClickListener();
					float textSize = holder.contentView.getTextSize();
					replyToPart.append(EmotionHelper.buildEmoticonText(comment.text, textSize));
				}
				// Empty content, e.g. a voice comment with no reply target, hides the text view.
				if (replyToPart.length() > 0) {
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText(replyToPart);
					TextSpanUtils.removeUnderlines(holder.contentView);
				} else {
					holder.contentView.setVisibility(View.GONE);
				}
				holder.authorView.setOnClickListener(new AuthorClickListener(comment.userId));
				holder.timeView.setText(DateUtil.formatRelativeTime(comment.createAt));
			} else {
				holder.normalContainer.setVisibility(View.GONE);
				holder.moreRefreshView.setVisibility(View.VISIBLE);
				// Spinner or "show more" follows the activity's loading state at bind time.
				if (activity.isLoadingMore()) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.showMoreView.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.showMoreView.setVisibility(View.VISIBLE);
				}
				convertView.setOnClickListener(new ShowMoreClickListener(this));
			}
			// Runs for both kinds of row, leaving each clickable and long-clickable.
			convertView.setClickable(true);
			convertView.setLongClickable(true);
			holder.contentView.setOnClickListener(new CommentClickListener(position));
			// Set last, this listener replaces the ShowMoreClickListener above, and its onClick
			// handles the load-more row the same way.
			convertView.setOnClickListener(new CommentClickListener(position));
		}

		return convertView;
	}

	/**
	 * Drops whatever sits at index 0, which may be the load-more row.
	 */
	public void removeFirstComment() {
		if (comments.size() > 0) {
			comments.remove(0);
		}
	}

	final class CommentClickListener implements View.OnClickListener {
		private int position;
		public CommentClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public final void onClick(View view) {
			
			// The position is the one captured at bind time.
			Comment cmt = comments.get(position);
			if (cmt != null && cmt.userId == null) {
				activity.loadMoreComments();
				// Expects the clicked view's tag to be the row's holder, so the show-more text can
				// turn into the progress bar at once.
				CommentViewHolder holder = (CommentViewHolder) view.getTag();
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.showMoreView.setVisibility(View.GONE);
				return ;
			}
			// Records the selected position before passing it to the activity.
			expandedPosition = position;
			activity.selectComment(position);
		}
	}

	private final class AuthorClickListener implements View.OnClickListener {
		
		private String userId;
		
		public AuthorClickListener(String uid) {
			userId = uid;
		}
		
		@Override
		public final void onClick(View anchor) {
			activity.openUserPage(userId);
		}
	}

	final static class CommentViewHolder {
		private View normalContainer;
		private ImageView icon;
		private TextView authorView;
		private TextView contentView;
		private VoiceView voiceView;
		private TextView timeView;
		private View moreRefreshView;
		TextView showMoreView;
		ProgressBar progressBar;
	}
}
