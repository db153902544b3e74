/*
 * Shows the profile of the user whose id arrives in the launch extras. onCreate reads the extras,
 * looks up the views and fills them through bindUserInfo when UserDao already holds the user.
 * Otherwise onResume starts a LoadProfilesTask through TaskRunner and hands the result to
 * UserProfileLoadListener. bindUserInfo fills the name, number, region and description, then uses
 * the deleted flag and the current Profile's permissions to decide whether the chat and timeline
 * entries appear. The title bar, avatar, timeline and chat listeners each receive this activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AreaDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.entity.Area;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.HashSet;
import java.util.Set;

public class UserProfileActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nameView;
    private TextView numberView;
    private TextView regionView;
    private TextView descView;
    private TextView deleteTextView;
    private RelativeLayout timelineContainer;
    private RelativeLayout messageContainer;

    /**
     * Id taken from the extras. It stays empty when there are no extras, and onResume puts it into
     * the load request while user is still null.
     */
    String userId;
    /**
     * Cached record from UserDao. A null here makes each onResume start a fresh preload.
     */
    User user;
    private boolean isChatProfile;
    /**
     * True when the screen was opened from a chat; bindUserInfo then hides the send-message entry
     * even if chatting is allowed.
     */
    private boolean fromChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_activity);

        Bundle bundle = getIntent().getExtras();

        userId = "";
        if (bundle == null) {
            finish();
        } else {
            userId = bundle.getString("com.brinotro.xdd.yuan.String");
            isChatProfile = bundle.getBoolean("com.brinotro.xdd.yuan.chat_profile", false);
            fromChat = bundle.getBoolean("com.brinotro.xdd.yuan.chat", false);
            user = UserDao.getUser(userId);

            // Set before the bar is configured because setTitle receives it as the centre title.
            pendingTitle = getString(R.string.detail_profile);
            TitleActionBar bar = (TitleActionBar) findViewById(R.id.user_profile_title);
            if (bar == null) {
                finish();
            } else {
                bar.setTitle(3, title, titlePicId, pendingTitle, null);
                bar.setActionListener(new UserProfileTitleBarListener(this));
            }

            avatarView = (ImageView) findViewById(R.id.user_icon);
            nameView = (TextView) findViewById(R.id.user_profile_display_name);
            numberView = (TextView) findViewById(R.id.user_profile_display_num);
            regionView = (TextView) findViewById(R.id.user_profile_display_region);
            descView = (TextView) findViewById(R.id.user_profile_display_desc);
            timelineContainer = (RelativeLayout) findViewById(R.id.view_timeline);
            messageContainer = (RelativeLayout) findViewById(R.id.send_message_container);
            deleteTextView=(TextView)findViewById(R.id.user_delete_text);

            avatarView.setOnClickListener(new UserProfilePhotoClickListener(this));
            timelineContainer.setOnClickListener(new UserProfileTimelineClickListener(this));
            messageContainer.setOnClickListener(new UserProfileChatClickListener(this));

            // Binding waits until every view field is assigned, since bindUserInfo writes to all
            // of them; with no cached user the views stay unfilled here.
            if (user != null) {
                bindUserInfo();
            }
        }
    }

    /**
     * Requires a non-null user and the views found in onCreate. It reads the region and
     * permissions from AreaDao and ProfileStore at call time.
     */
    final void bindUserInfo() {
        ImageLoader.displayUserAvatar(avatarView, this, user);
        EmotionHelper.setEmoticonText(nameView, user.getFullName());
        numberView.setText(user.doudouNo);
        // Region is the parent area's name followed directly by the area's name, with no
        // separator. It is built only when the area has a parent code and that parent has a name;
        // otherwise null clears the text.
        String region = null;
        Area area = AreaDao.getAreaByCode(user.area);
        if (area != null && !TextUtils.isEmpty(area.pcode)) {
            Area parentArea = AreaDao.getAreaByCode(area.pcode);
            if (parentArea != null && !TextUtils.isEmpty(parentArea.name)) {
                region = parentArea.name + area.name;
            }
        }
        regionView.setText(region);
        EmotionHelper.setEmoticonText(descView, user.desc);

        // A deleted user gets neither chat nor timeline, whatever the profile allows; only the
        // deleted notice is shown.
        if (user.deleted) {
            messageContainer.setVisibility(View.GONE);
            timelineContainer.setVisibility(View.GONE);
            deleteTextView.setVisibility(View.VISIBLE);
        } else {
            Profile profile = ProfileStore.getCurrentProfile();
            // Chat is offered only when allowed and the screen was not opened from a chat.
            if (profile.canSendChatTo(user) && !fromChat) {
                messageContainer.setVisibility(View.VISIBLE);
            } else {
                messageContainer.setVisibility(View.GONE);
            }
            if (profile.canSeeTimeLineOf(user)) {
                timelineContainer.setVisibility(View.VISIBLE);
            } else {
                timelineContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preload runs on every resume until user is filled. The task is registered with
        // addTask, and the listener receives the result.
        if (user == null) {
            Set<String> uids = new HashSet<String>();
            uids.add(userId);
            final TaskRunner.TaskHandle task = TaskRunner.run(new LoadProfilesTask(uids),
                    new UserProfileLoadListener(this));
            addTask(task);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Applied right after finish so that the slide-right animations govern this exit.
        overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
    }

    private final class LoadProfilesTask extends BackgroundTask {

        final Set<String> userIds;

        private LoadProfilesTask(Set<String> uids) {
            userIds = uids;
        }

        @Override
        public void execute() throws Exception {
            // Failures are printed and not rethrown, so execute returns normally even when the
            // preload fails.
            try {
                UserListRequest.preloadUsers(userIds, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
