/*
 * Renders one forum topic row. The constructor inflates forum_topic_item and keeps its child
 * views. bind fills the title, message and author name through EmotionHelper, and also sets the
 * comment count, the relative creation time and the avatar. It then attaches click listeners to
 * the avatar and name that carry the topic and activity. setCommentIcon and setCommentCount change
 * single parts after binding.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.views.CircularImage;

public class TopicItemView extends RelativeLayout {

    private Context context;

    private CircularImage avatarView;

    private TextView nameView;

    private TextView timeView;

    private TextView titleView;

    private TextView messageView;

    private ImageView commentIcon;

    private TextView commentCountView;

    public TopicItemView(Context context) {
        this(context, null, 0);
    }

    public TopicItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(this.context);
        final View v = inflater.inflate(R.layout.forum_topic_item, this);

        avatarView = (CircularImage) v.findViewById(R.id.image_user_icon);

        nameView = (TextView) v.findViewById(R.id.sender_name);

        timeView = (TextView) v.findViewById(R.id.send_topic_time);

        titleView = (TextView) v.findViewById(R.id.topic_name);

        messageView = (TextView) v.findViewById(R.id.topic_message);

        commentIcon = (ImageView) v.findViewById(R.id.comment_count_img);

        commentCountView = (TextView) v.findViewById(R.id.comment_count);

    }

    public final void bind(final Topic topic, final BaseActivity activity) {
        EmotionHelper.setEmoticonText(titleView, topic.title);
        EmotionHelper.setEmoticonText(messageView, topic.text);
        // Appending "" makes this the CharSequence overload; passing the int alone would call
        // setText(int) and treat the count as a resource id. String.valueOf in setCommentCount
        // does the same.
        commentCountView.setText(topic.commentCount + "");

        // bind needs UserDao to return a user for topic.userId, since u is used without a null
        // check.
        User u = UserDao.getUser(topic.userId);
        EmotionHelper.setEmoticonText(nameView, u.getFullName());
        // A non-empty icon string loads through displayAvatar with the gender; a null or empty one
        // hands the whole user to displayUserAvatar.
        if (u.icon != null && u.icon.length() != 0) {
            ImageLoader.displayAvatar(avatarView, activity, u.icon, u.gender);
        } else {
            ImageLoader.displayUserAvatar(avatarView, activity, u);
        }
        timeView.setText(DateUtil.formatRelativeTime(topic.createAt));

        // set listener
        avatarView.setOnClickListener(new TopicAuthorClickListener(this, activity, topic));
        // Both listeners are replaced on every bind, so a reused row acts on the latest topic.
        nameView.setOnClickListener(new TopicAvatarClickListener(this, activity, topic));
    }

    /**
     * 设置评论按钮图标
     */
    public final void setCommentIcon(int resId) {
        commentIcon.setImageResource(resId);
    }

    public final void setCommentCount(Topic topic) {
        commentCountView.setText(String.valueOf(topic.commentCount));
    }

}
