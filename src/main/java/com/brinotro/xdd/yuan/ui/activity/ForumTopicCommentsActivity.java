package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.TopicCommentDao;
import com.brinotro.xdd.yuan.data.TopicDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.CommentListAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.ui.widget.TopicItemView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One forum topic and its comments, oldest first below the topic. Older comments load through the
 * adapter's load-more row. The bar at the bottom posts a comment, or a reply to the comment tapped;
 * the topic's author and the forum's managers may delete the topic from the title bar.
 */
public class ForumTopicCommentsActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Held while the post in progress (submitTask) is checked or changed.
     */
    static final Object LOCK = new Object();

    /**
     * Follows the comment input: the send button is enabled while there is text, and the list keeps
     * its last row in view when the input grows or shrinks by a line.
     */
    static final class ScrollHost implements TextWatcher {

        final ForumTopicCommentsActivity activity;

        private int lineCount = 1;

        ScrollHost(ForumTopicCommentsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            boolean hasText = s.toString().trim().length() > 0;
            activity.sendButton.setEnabled(hasText);
            activity.sendButton.setTextColor(activity.getResources().getColor(
                    hasText ? R.color.common_theme_color : R.color.med_gray));
            int lines = activity.commentInput.getLineCount();
            if (lines != lineCount) {
                lineCount = lines;
                activity.handler.post(new OuterScrollToBottomRunnable(this));
            }
        }
    }

    /**
     * The menu of a comment that may be deleted: the reply first when it is offered, then the
     * delete.
     */
    private final class CommentActionListener implements DialogInterface.OnClickListener {

        private final TopicComment comment;

        private final int position;

        private final boolean withReply;

        CommentActionListener(TopicComment comment, int position, boolean withReply) {
            this.comment = comment;
            this.position = position;
            this.withReply = withReply;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (withReply && which == 0) {
                startReply(comment);
            } else {
                removeComment(comment, position);
            }
            dialog.dismiss();
        }
    }

    String topicId;

    Topic topic;

    /**
     * The text sent by a reply, taken from the input when the reply starts.
     */
    String text;

    /**
     * The author of the comment being answered; null for a comment to the topic.
     */
    String replyUserId;

    final Handler handler = new Handler();

    ListView listView;

    CommentListAdapter adapter;

    /**
     * The topic at the head of the list.
     */
    TopicItemView topicHeader;

    EditText commentInput;

    Button sendButton;

    /**
     * The banner naming the comment answered, with a button that cancels the reply.
     */
    View commentPanel;

    /**
     * Lies over the list while the keyboard is up; a touch on it hides the keyboard and goes on to
     * the list.
     */
    View overlay;

    /**
     * Set when the keyboard is about to open over the list, cleared when it is hidden.
     */
    boolean scrolling;

    private TitleActionBar titleBar;

    private TextView replyNameView;

    private TaskRunner.TaskHandle submitTask;

    private boolean loadingMore;

    /**
     * Opened from the forum's list the topic is read from its start; from a notice, the list goes
     * to the latest comment once loaded.
     */
    private boolean scrollToLatest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_topic_comments_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicId = extras.getString("com.brinotro.xdd.yuan.String");
            scrollToLatest = !extras.getBoolean("com.brinotro.xdd.yuan.flag", false);
        }
        if (topicId == null || topicId.length() == 0) {
            finish();
            return;
        }

        pendingTitle = getString(R.string.forum_title);
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.common_delete));
        titleBar.setActionListener(this);
        // The delete button shows once the loaded topic allows it.
        titleBar.setRightVisible(false);

        listView = (ListView) findViewById(R.id.forum_topic_comments_list);
        topicHeader = new TopicItemView(this);
        listView.addHeaderView(topicHeader, null, false);
        adapter = new CommentListAdapter(this);
        listView.setAdapter(adapter);

        overlay = findViewById(R.id.forum_topic_comments_overlay);
        overlay.setOnTouchListener(new ForumTopicCommentsTouchListener(this));

        commentPanel = findViewById(R.id.forum_topic_comments_reply_panel);
        replyNameView = (TextView) findViewById(R.id.forum_topic_comments_reply_name);
        replyNameView.setOnClickListener(new ClickScrollListener(this));
        findViewById(R.id.forum_topic_comments_reply_close).setOnClickListener(
                new ForumTopicCommentsClickListener(this));

        sendButton = (Button) findViewById(R.id.forum_topic_comments_send);
        sendButton.setOnClickListener(new CommentsAccessClickListener(this));
        commentInput = (EditText) findViewById(R.id.forum_topic_comments_input);
        commentInput.addTextChangedListener(new EmotionTextWatcher(commentInput, new ScrollHost(this)));
        commentInput.setOnTouchListener(new TouchScrollListener(this));
        commentInput.setOnFocusChangeListener(new FocusScrollListener(this));

        // A stored topic shows at once; it is fetched again either way, and marked read.
        topic = loadTopic();
        bindTopic(topic);
        TaskRunner.TaskHandle task = TaskRunner.run(new LoadTopicTask(this), new ReloadCommentsCallback(this));
        addTask(task);
        if (topic == null) {
            showTaskDialog(R.string.loading_label, task, true);
        }
        addTask(TaskRunner.run(new MarkTopicReadTask(this), new SubscribeCallback(this)));
    }

    final Topic loadTopic() {
        return TopicDao.findTopic(topicId);
    }

    /**
     * Shows the topic and its stored comments. While the topic counts more comments than are
     * stored, a load-more row (a comment without a user) leads them.
     */
    final void bindTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        topicHeader.bind(topic, this);
        List<TopicComment> comments = TopicCommentDao.listByTopic(topicId);
        if (comments == null) {
            comments = new ArrayList<TopicComment>();
        }
        if (topic.commentCount > comments.size()) {
            comments.add(0, new TopicComment());
        }
        adapter.setComments(comments);
        adapter.notifyDataSetChanged();
        refreshHeader();
    }

    /**
     * The title-bar parts that follow the loaded topic: its forum's name and the delete button.
     */
    final void refreshHeader() {
        if (topic == null) {
            return;
        }
        Forum forum = ForumStore.findByForumId(topic.forumId);
        if (forum != null) {
            pendingTitle = forum.name;
            titleBar.setTitleText(pendingTitle);
        }
        Profile profile = ProfileStore.getCurrentProfile();
        titleBar.setRightVisible(profile != null && profile.canDeleteTopic(topic));
    }

    /**
     * After the first load: without a topic, stored or fetched, there is nothing to show.
     */
    final void onReloadFinished() {
        if (topic == null) {
            finish();
        } else if (scrollToLatest) {
            scrollToLatest = false;
            handler.postDelayed(new ForumTopicScrollToBottomRunnable(this), 300);
        }
    }

    /**
     * The topic is gone from the server: it leaves the local store too, so the forum's list and
     * the activity feed drop it.
     */
    final void notifyTopicRemoved() {
        TopicCommentDao.deleteByTopic(topicId);
        TopicDao.deleteTopic(topicId);
    }

    /**
     * Runs on a posting task's thread after the post: the topic is fetched again for its comment
     * count, and the newest comments with it.
     */
    final void refreshComments() throws Exception {
        TopicRequest.forTopic(topicId).execute();
        TopicRequest.forComments(topicId, -1L).execute();
    }

    /**
     * The same refresh, after a comment that answers no one.
     */
    final void reloadComments() throws Exception {
        refreshComments();
    }

    /**
     * The send button: posts the input as a reply when a comment is being answered, else as a
     * comment to the topic. One post runs at a time.
     */
    final void handleAccessClick() {
        String content = commentInput.getText().toString();
        if (content.trim().length() == 0) {
            toaster.showResMessage(R.string.note_detail_tip_input_char, Toast.LENGTH_SHORT);
            return;
        }
        TaskRunner.TaskHandle task;
        synchronized (LOCK) {
            // An interrupted post delivers no result, so it no longer blocks the next one.
            if (submitTask != null && !submitTask.isFinished() && !submitTask.wasInterruptRequested()) {
                return;
            }
            if (replyUserId != null) {
                text = content;
                submitTask = TaskRunner.run(new ForumReplyTask(this), new CommentSubmitListener(this));
            } else {
                submitTask = TaskRunner.run(new ForumTopicCommentSendTask(this), new CommentSubmitListener(this));
            }
            task = submitTask;
        }
        addTask(task);
        showTaskDialog(R.string.common_processing, task, true);
    }

    /**
     * Called with LOCK held when a post has ended. A post that went through ends the reply; a
     * failed one keeps it for another try.
     */
    final void onSubmitFinished() {
        if (submitTask != null && submitTask.getError() == null) {
            resetCommentInput(this);
            commentPanel.setVisibility(View.GONE);
        }
        submitTask = null;
    }

    /**
     * Drops the reply target: the next post is a comment to the topic.
     */
    static void resetCommentInput(ForumTopicCommentsActivity activity) {
        activity.replyUserId = null;
        activity.replyNameView.setText("");
    }

    /**
     * The keyboard is about to open over the list.
     */
    final void beforeScroll() {
        scrolling = true;
        overlay.setVisibility(View.VISIBLE);
    }

    final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
        overlay.setVisibility(View.GONE);
        scrolling = false;
    }

    /**
     * True while older comments are being fetched; the load-more row shows its spinner then.
     */
    public final boolean isLoading() {
        return loadingMore;
    }

    /**
     * Fetches the comments before the oldest one shown, the row just below the load-more row.
     */
    public final void loadMoreComments() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        TopicComment oldest = (TopicComment) adapter.getItem(adapter.findLoadMorePosition() + 1);
        long time = oldest != null && oldest.createAt != null ? oldest.createAt.getTimeInMillis() : -1L;
        TopicRequest page = TopicRequest.forComments(topicId, time);
        addTask(TaskRunner.run(page, new LoadCommentsCallback(this, time, page)));
    }

    final void onCommentsLoadFinished() {
        loadingMore = false;
    }

    /**
     * A tap on a comment row. The comment's author, the topic's author and the forum's managers
     * may delete it, from a menu that also offers the reply when the comment can be answered.
     * For anyone else the reply starts at once.
     */
    public final void deleteComment(int position) {
        TopicComment comment = (TopicComment) adapter.getItem(position);
        if (comment == null || topic == null) {
            return;
        }
        Profile profile = ProfileStore.getCurrentProfile();
        boolean canDelete = profile != null && profile.canDeleteTopicComment(topic, comment);
        boolean canReply = comment.canReply();
        if (canDelete) {
            String[] actions = canReply
                    ? new String[] { getString(R.string.comment_reply), getString(R.string.common_delete) }
                    : new String[] { getString(R.string.common_delete) };
            new AlertDialog.Builder(this).setItems(actions,
                    new CommentActionListener(comment, position, canReply)).show();
        } else if (canReply) {
            startReply(comment);
        }
    }

    /**
     * Takes the comment out of the list at once and deletes it on the server; the list is bound
     * again from the store when the request ends.
     */
    private void removeComment(TopicComment comment, int position) {
        adapter.removeComment(position);
        adapter.notifyDataSetChanged();
        handler.post(new ScrollToPositionRunnable(this));
        addTask(TaskRunner.run(TopicRequest.forCommentDelete(comment), new ForumRefreshCallback(this)));
    }

    private void startReply(TopicComment comment) {
        User user = UserDao.getUser(comment.userId);
        if (user == null) {
            return;
        }
        replyUserId = comment.userId;
        EmotionHelper.setEmoticonText(replyNameView,
                getString(R.string.comment_reply_user_name_format, user.getMemoName()));
        commentPanel.setVisibility(View.VISIBLE);
        // The list goes to the comment answered rather than to its last row.
        beforeScroll();
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
        }
        handler.postDelayed(new ScrollToPositionRunnable(this), 500);
    }

    private void deleteTopic() {
        TaskRunner.TaskHandle task = TaskRunner.run(TopicRequest.forTopicDelete(topicId),
                new TopicDeleteCallback(this));
        addTask(task);
        showTaskDialog(R.string.processing_delete, task, true);
    }

    @Override
    protected final boolean onPushReceived(PushNotification notification) {
        // A push for this topic refreshes it in place and goes no further.
        if (topicId.equals(notification.topicId)) {
            addTask(TaskRunner.run(new ForumFetchTask(this), new ForumRefreshCallback(this)));
            return true;
        }
        return false;
    }

    /**
     * Leaves the page, as Back does when nothing is typed.
     */
    final void exitPage() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Text typed and not sent is given up only after asking.
        if (commentInput != null && commentInput.getText().toString().trim().length() > 0) {
            new AlertDialog.Builder(this).setMessage(R.string.forum_cancel_create_confirm)
                    .setPositiveButton(R.string.common_ok, new ExitConfirmListener(this))
                    .setNegativeButton(R.string.common_cancel, new DismissDialogListener(this))
                    .show();
        } else {
            exitPage();
        }
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        } else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            new AlertDialog.Builder(this).setMessage(R.string.forum_topic_comments_activity_delete_confirm)
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteTopic();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DismissDialogListener(this))
                    .show();
        }
    }
}
