/*
 * Backs the comment list of ForumTopicCommentsActivity and turns each TopicComment into a row. A
 * comment with a null userId is a placeholder "load more" row, which shows a spinner or a
 * show-more button depending on activity.isLoading(). Every other row shows a relative time,
 * emoticon text, an avatar and clickable user names that open UserProfileActivity. Callers change
 * the list through setComments, insertComments and removeComment. A row tap either asks the
 * activity for more comments or records the position and hands it to activity.deleteComment.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.ForumTopicCommentsActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public final class CommentListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setComments and insertComments copy the caller's entries into it, so
     * later changes to the caller's list do not change the rows.
     */
    private List<TopicComment> comments = new ArrayList<TopicComment>();
    
    /**
     * Package-private so that LoadMoreClickListener and UserIconClickListener can reach the
     * activity.
     */
    ForumTopicCommentsActivity activity;
    
    /**
     * Position of the last tapped ordinary row, written just before activity.deleteComment is
     * called.
     */
    private int selectedIndex;

    public CommentListAdapter(ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the contents in place; a null argument leaves the current comments untouched rather
     * than emptying the list.
     */
    public void setComments(List<TopicComment> comments) {
        if (comments != null) {
            if (this.comments != null) {
                this.comments.clear();
            } else {
                this.comments = new ArrayList<TopicComment>();
            }
            this.comments.addAll(comments);
        }
    }

    /**
     * The position must lie in 0..getCount(), or List.addAll throws IndexOutOfBoundsException; a
     * null list is ignored.
     */
    public void insertComments(List<TopicComment> comments, int position) {
        if (comments != null && this.comments != null) {
            this.comments.addAll(position, comments);
        }
    }

    // The "load more" placeholder is the first comment without a user id.
    public int findLoadMorePosition() {
        // Stays 0 when there is no placeholder or the list is empty, so a result of 0 does not
        // prove that a placeholder sits at the top.
        int position = 0;
        if (this.comments != null) {
            TopicComment tc;
            for (int i = 0; i < this.comments.size(); i++) {
                tc = this.comments.get(i);
                if (tc.userId == null) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public int getCount() {
        return this.comments != null ? this.comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end; a negative position is not checked and makes get throw.
        return this.comments != null && this.comments.size() > position ? this.comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is cached in the row's tag, so recycled rows skip the findViewById lookups.
        CommentViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.forum_topic_comments_list_item, parent,
                    false);
            holder = new CommentViewHolder();
            holder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.forum_comments_list);
            holder.userName = (TextView) convertView.findViewById(R.id.forum_comments_user_name);
            holder.time = (TextView) convertView.findViewById(R.id.forum_comments_time);
            holder.content = (TextView) convertView.findViewById(R.id.forum_comments_content);
            holder.icon = (ImageView) convertView.findViewById(R.id.forum_comments_detail_user_icon);
            holder.showMoreButton = (TextView) convertView.findViewById(R.id.forum_show_more_comments);
            holder.refreshMoreLayout = (RelativeLayout) convertView.findViewById(R.id.forum_refresh_more);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.forum_progressbar);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // Unlike getItem, this read is not bounds-checked.
        TopicComment comment = this.comments.get(position);
        if (null != comment) {
            if (null != comment.userId) {
                convertView.setClickable(false);

                // A recycled view may have been a load-more row, so both layouts are set
                // explicitly on every bind.
                holder.refreshMoreLayout.setVisibility(View.GONE);
                holder.commentsLayout.setVisibility(View.VISIBLE);

                String timeString = DateUtil.formatRelativeTime(comment.createAt);
                holder.time.setText(timeString);

                EmotionHelper.setEmoticonText(holder.content, comment.text);

                User user = UserDao.getUser(comment.userId);
                SpannableString commentUserName = null;
                // The name is cleared and the default avatar is shown first, so that a recycled
                // row does not keep the previous comment's name or picture when the user lookups
                // fail.
                holder.userName.setText("");
                ImageLoader.displayUserAvatar(holder.icon, activity, null);
                
                // "A reply B" is shown only when replyUserId is non-empty and both users are
                // found. If only the author is found, the plain name is shown. If the author is
                // not found, the name is left empty and the default avatar is shown.
                if(comment.replyUserId != null && comment.replyUserId.length() > 0){
                	User to = UserDao.getUser(comment.replyUserId);
                	
                	if(user != null && to != null)
                	{
                		// For example, an author name of 3 characters and a reply word of 4 give
                		// an author span of 0..3 and a target span starting at 7.
                		CharSequence s = user.getMemoName() + activity.getResources().getString(R.string.comment_reply) + to.getMemoName();
                        ImageLoader.displayUserAvatar(holder.icon, activity, user);
                		
                		commentUserName = EmotionHelper.buildEmoticonText(s, holder.userName.getTextSize());
                		
                		SpannableStringBuilder span=new SpannableStringBuilder(commentUserName);
                		
                		
                        // Without LinkMovementMethod, the ClickableSpans in the name would not
                        // receive taps.
                        holder.userName.setMovementMethod(LinkMovementMethod.getInstance());
                        
                        span.setSpan(new ForegroundColorSpan(R.color.common_theme_color),0, user.getMemoName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
                        // Each name gets its own span, so tapping either one opens that user's
                        // profile.
                        span.setSpan(new UserClickableSpan(comment.userId), 0, user.getMemoName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Start of the target's name, just after the author's name and the reply
                        // word.
                        int pos = user.getMemoName().length() + activity.getResources().getString(R.string.comment_reply).length();
                        span.setSpan(new ForegroundColorSpan(R.color.common_theme_color),pos, pos + to.getMemoName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
                        span.setSpan(new UserClickableSpan(comment.replyUserId), pos, pos + to.getMemoName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                        holder.userName.setText(span);
                	}
                	else if(user !=null){
                		
                        ImageLoader.displayUserAvatar(holder.icon, activity, user);
                		
                		commentUserName = EmotionHelper.buildEmoticonText(user.getMemoName(), holder.userName.getTextSize());
                		
                		SpannableStringBuilder span=new SpannableStringBuilder(commentUserName); 
                        holder.userName.setMovementMethod(LinkMovementMethod.getInstance());
                        // With no reply target, the whole name is coloured and clickable.
                        span.setSpan(new ForegroundColorSpan(R.color.common_theme_color),0, commentUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
                        span.setSpan(new UserClickableSpan(comment.userId), 0, commentUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.userName.setText(span);
                	}
                }
                else if(user !=null){
                    ImageLoader.displayUserAvatar(holder.icon, activity, user);

            		commentUserName = EmotionHelper.buildEmoticonText(user.getMemoName(), holder.userName.getTextSize());
                    SpannableStringBuilder span=new SpannableStringBuilder(commentUserName);
                    holder.userName.setMovementMethod(LinkMovementMethod.getInstance());
                    span.setSpan(new ForegroundColorSpan(R.color.common_theme_color),0, commentUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
                    span.setSpan(new UserClickableSpan(comment.userId), 0, commentUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.userName.setText(span);
                }
            } else {
                // A comment without a user id is the "load more" row.
                holder.commentsLayout.setVisibility(View.GONE);
                holder.refreshMoreLayout.setVisibility(View.VISIBLE);
                // Checking isLoading on every bind keeps the spinner visible if the row is rebound
                // while a load is in progress.
                if(activity.isLoading())
                {
                	holder.progressBar.setVisibility(View.VISIBLE);
                	holder.showMoreButton.setVisibility(View.GONE);
                }
                else
                {
                	holder.progressBar.setVisibility(View.GONE);
                	holder.showMoreButton.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new LoadMoreClickListener(this));
            }

            // Set for placeholder rows as well, so their listener carries a comment whose userId
            // is null.
            holder.icon.setOnClickListener(new UserIconClickListener(this,comment));
            
            convertView.setClickable(true);
            convertView.setLongClickable(true);
            // Replaces the LoadMoreClickListener set above, so a tap on a placeholder row also
            // goes through CommentItemClickListener, whose null-userId branch does the same work.
            convertView.setOnClickListener(new CommentItemClickListener(position));

        }
        return convertView;
    }
    
    /**
     * The position must be valid, or List.remove throws.
     */
    public void removeComment(int position)
    {
    	comments.remove(position);
    }
    
    /**
     * The position is captured at bind time but the comment is read at click time, so an insert or
     * removal before the next rebind shifts which comment the tap refers to.
     */
    final class CommentItemClickListener implements View.OnClickListener {

		private int position;
		
		public CommentItemClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			TopicComment tc = comments.get(position);
			
			// Uses the same placeholder test as findLoadMorePosition: a null userId.
			if (tc != null && tc.userId == null) {

                activity.loadMoreComments();
                // v is the row view whose tag holds the holder, so the spinner appears at once
                // without waiting for a rebind.
                CommentViewHolder holder = (CommentViewHolder)v.getTag();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.showMoreButton.setVisibility(View.GONE);
            }
			else
			{
				setSelectedIndex(position);
				activity.deleteComment(position);
			}
		}
    }
    

    /**
     * showMoreButton and progressBar are package-private because LoadMoreClickListener reads them
     * through the row tag.
     */
    static final class CommentViewHolder {
        private RelativeLayout commentsLayout;
        private TextView userName;
        private TextView time;
        private TextView content;
        TextView showMoreButton;
        private RelativeLayout refreshMoreLayout;
        ProgressBar progressBar;
        private ImageView icon;
    }
    
    
    /**
     * Makes a user name tappable; tapping it opens that user's profile.
     */
    public final class UserClickableSpan extends ClickableSpan {
        String userId;

        private UserClickableSpan(String userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the default link colour with the theme colour and drops the underline.
            ds.setColor(activity.getResources().getColor(R.color.common_theme_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent s = new Intent(activity, UserProfileActivity.class);
            // The profile screen receives the user id under this extra key, the same key
            // UserIconClickListener uses.
            s.putExtra("com.brinotro.xdd.yuan.String", userId);
            // Passes the activity's pending title and picture id along with the intent.
            activity.startWithTitleOrPic(s,activity.pendingTitle,activity.pendingTitlePicId);
        }
    }
}
