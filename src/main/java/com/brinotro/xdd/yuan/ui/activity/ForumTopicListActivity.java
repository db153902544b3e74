package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicStoreItem;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.TopicStoreAdapter;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The topics of one forum, newest first, as the forum's item store holds them. Pulling refreshes
 * the newest page and the footer loads older ones; the right button opens the forum's details,
 * and a forum deleted there closes this list too.
 */
public class ForumTopicListActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Topics shown per page.
     */
    private static final int PAGE_SIZE = 25;

    String forumId;

    PullToRefreshListView listView;

    TopicStoreAdapter adapter;

    /**
     * True while the load running started from the top, false for a load of older topics.
     */
    boolean refreshFromTop = true;

    private TitleActionBar titleBar;

    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_topic_list_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            forumId = extras.getString("com.brinotro.xdd.yuan.String");
        }
        if (forumId == null || forumId.length() == 0) {
            finish();
            return;
        }

        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setActionListener(this);
        bindTitle();

        findViewById(R.id.forum_topic_list_new_topic).setOnClickListener(new NewTopicClickListener(this));
        emptyView = findViewById(R.id.forum_topic_list_empty);
        listView = (PullToRefreshListView) findViewById(R.id.forum_topic_list);
        adapter = new TopicStoreAdapter(this, forumId);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnabled(true);
        listView.setLoadMoreEnabled(true);
        listView.onRefreshListener = new TopicListRefreshListener(this);
        listView.setOnItemClickListener(new TopicItemClickListener(this));

        // The stored topics show at once, then the newest page is fetched.
        showStoredTopics(PAGE_SIZE);
        loadTopics(-1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A topic posted, answered or deleted in the screens opened from here is in the store now.
        showStoredTopics(Math.max(adapter.getCount(), PAGE_SIZE));
    }

    private void bindTitle() {
        Forum forum = ForumStore.findByForumId(forumId);
        pendingTitle = forum != null ? forum.name : getString(R.string.forum_title);
        titleBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.forum_info));
    }

    /**
     * Fetches the forum's topics created before until, or the newest page for -1. The progress
     * dialog shows only while nothing is listed.
     */
    final void loadTopics(long until) {
        TaskRunner.TaskHandle task = TaskRunner.run(TopicRequest.forForumTopics(forumId, until),
                new TopicListLoadCallback(this));
        addTask(task);
        if (adapter.getCount() == 0) {
            showTaskDialog(R.string.loading_label, task, true);
        }
    }

    /**
     * After a load: a refresh lists the newest page again, a load of older topics one page more
     * than shown.
     */
    final void updateAfterRefresh() {
        showStoredTopics(refreshFromTop ? PAGE_SIZE : adapter.getCount() + PAGE_SIZE);
    }

    @SuppressWarnings("unchecked")
    private void showStoredTopics(int count) {
        adapter.items = (List<TopicStoreItem>) ItemStore.forumStore(forumId).queryItems(null, false, count);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    final void openTopic(Topic topic) {
        Intent intent = new Intent(this, ForumTopicCommentsActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", topic.topicId);
        // Opened from the list, the topic is read from its start.
        intent.putExtra("com.brinotro.xdd.yuan.flag", true);
        startWithTitle(intent, pendingTitle);
    }

    @Override
    protected boolean onPushReceived(PushNotification notification) {
        // A topic push may concern this forum: the topic is fetched, then the list reloads from
        // the top. The push still goes on to the notification bar.
        if (notification.topicId != null && notification.topicId.length() > 0) {
            Set<String> ids = new HashSet<String>();
            ids.add(notification.topicId);
            addTask(TaskRunner.run(TopicRequest.forTopicBatch(ids, false), new TopicListReloadCallback(this)));
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 73 is the forum's details. A deleted forum closes the list, and ForumFragment reads the
        // forum's id under the same key.
        if (requestCode == 73) {
            if (resultCode == RESULT_OK && data != null
                    && data.getBooleanExtra("com.brinotro.xdddev.forum_deleted", false)) {
                Intent result = new Intent();
                result.putExtra("com.brinotro.xdddev.forum_deleted", forumId);
                setResult(RESULT_OK, result);
                finish();
                return;
            }
            bindTitle();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        } else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            Intent intent = new Intent(this, ForumInfoActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", forumId);
            startForResultWithTitle(intent, 73, pendingTitle);
        }
    }
}
