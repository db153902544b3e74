/*
 * Composes a new topic for the forum whose id arrives in the intent, and stops early if the layout
 * fails or the id is absent. Watchers on the name and content fields call updateReleaseButton, so
 * release is possible only while both fields hold text. Pressing release sends a create-topic
 * request with both texts and registers its task handle with addTask. The Enter key is redirected
 * so that it adds a line break to the content field.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * 发起贴子
 */
public class ForumNewTopicActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	
	private String forumId;
	EditText topicNameInput;
	EditText contentInput;
	TitleActionBar titleBar;
    private View overlay;

	// Enables the release button once both topic name and content are filled in
	static void updateReleaseButton(ForumNewTopicActivity activity) {
		// The button starts disabled in onCreate, and clearing a field later disables it again.
		activity.titleBar.setRightEnabled(activity.topicNameInput.getText().length() != 0 && activity.contentInput.getText().length() != 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.forum_new_topic);
		// Nothing else is set up once the base class flags that the layout failed.
		if(contentViewFailed) {
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			forumId = bundle.getString("com.brinotro.xdd.yuan.String");
		}
		// Missing extras leave forumId null and close the screen; unlike the members screen, an
		// empty id is accepted.
		if(forumId == null) {
			this.finish();
			return;
		}
		
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.configure(1, getString(R.string.common_back), 0,
        			getString(R.string.forum_new_topic), 0,
        			getString(R.string.forum_topic_release), 0);
        titleBar.setActionListener(this);
        titleBar.setRightEnabled(false);
		
		topicNameInput = (EditText) findViewById(R.id.forum_topic_name);
		contentInput = (EditText) findViewById(R.id.forum_topic_content);
		// Each field's watcher is wrapped in EmotionTextWatcher together with its own field, and
		// each inner watcher holds this activity.
		topicNameInput.addTextChangedListener(new EmotionTextWatcher(topicNameInput, new ForumNewTopicTitleWatcher(this)));
		contentInput.addTextChangedListener(new EmotionTextWatcher(contentInput, new ForumNewTopicContentWatcher(this)));

        overlay = findViewById(R.id.keyboard_overlay);
        overlay.setOnTouchListener(new ForumNewTopicTouchListener(this));
	}
	
	@Override
	public final void onButtonClicked(int targetType) {
		if(targetType == TitleActionBar.ClickTarget.TARGET_LEFT) {
			onBackPressed();
		}
		else if(targetType == TitleActionBar.ClickTarget.TARGET_RIGHT) {
			String topicName = topicNameInput.getText().toString();
			String content = contentInput.getText().toString();
			// Text is read at click time; addTask keeps the handle with this activity.
			addTask(TaskRunner.run(TopicRequest.createTopic(forumId, topicName, content), new ForumNewTopicPostCallback(this)));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean sent = false;
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			// The line break always goes into the content field, whichever field has focus, and
			// returning true keeps default Enter handling from running.
			insertNewline(contentInput);
			sent = true;
		}
		else {
			sent = super.onKeyDown(keyCode, event);
		}
		
		return sent;
	}
}
