package com.brinotro.xdd.yuan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ActivitiesRequest;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ImageUploadRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ImageChooseActivity;
import com.brinotro.xdd.yuan.ui.activity.NotificationCenterActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;
import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.views.CircularImage;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home tab: the school's notes under a cover with the clock, the current user's photo, search,
 * refresh and the unread activities.
 */
public class TimelineFragment extends BaseTimelineFragment {

    /**
     * Counts the unread activities; TimelineResultListener shows the count.
     */
    final class TimelineResultHolder extends BackgroundTask {
        final TimelineFragment fragment = TimelineFragment.this;
        int count;

        @Override
        public final void execute() throws Exception {
            ActivitiesRequest request = new ActivitiesRequest();
            request.execute();
            count = request.getUnreadCount();
        }
    }

    /**
     * Puts the time on the cover clock, through the main thread.
     */
    final class TimelineTitleHolder extends TimerTask {
        final TimelineFragment fragment = TimelineFragment.this;

        @Override
        public final void run() {
            String time = new SimpleDateFormat("HH:mm").format(new Date());
            XddApp.mainHandler.post(new TimelineTitleUpdater(this, time));
        }
    }

    /**
     * A long press on the cover picks a new cover picture.
     */
    private final class CoverLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            chooseCoverImage();
            return true;
        }
    }

    Profile currentProfile;

    /**
     * Owner of the cover and icon photos the header opens: the current user.
     */
    String cacheKey;

    TitleActionBar titleBar;

    ProgressBar progressBar;

    /**
     * A tap refreshes; a load that ends hides it, and an empty timeline shows the list's footer.
     */
    TextView tapRefreshTip2;

    TextView coverClock;

    private View coverContainer;
    private ImageView coverImage;
    private CircularImage userPhoto;
    private TextView userNameView;
    private View refreshView;
    private View refreshGlow;
    private TextView unreadView;
    private Timer clockTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_fragment, container, false);
        currentProfile = ProfileStore.getCurrentProfile();
        cacheKey = AccountDao.getCurrentUserId();

        titleBar = (TitleActionBar) rootView.findViewById(R.id.title_bar);
        titleBar.configure(1, null, R.drawable.ic_menu, schoolName(), 0, null, R.drawable.ic_notify);
        titleBar.setActionListener(new TimelineActionBarListener(this));

        progressBar = (ProgressBar) rootView.findViewById(R.id.timeline_progress);
        tapRefreshTip2 = (TextView) rootView.findViewById(R.id.timeline_tap_refresh);
        tapRefreshTip2.setOnClickListener(new TimelineEditModeClickListener(this));

        initViews(rootView, inflater);
        refreshHeader();

        // When no user record exists for AccountDao.defaultObjectId, the tags are cleared.
        if (UserDao.findUser(AccountDao.defaultObjectId, false) == null) {
            TaskRunner.run(new TimelineClearTagsTask(this), new TimelineLoadCallback(this));
        }
        addTask(TaskRunner.run(new TimelineRefreshTask(this), new TimelineSchoolCallback(this)));
        return rootView;
    }

    @Override
    protected final ListView findListView(View v) {
        return (ListView) v.findViewById(R.id.timeline_list_view);
    }

    @Override
    protected final View createHeaderView(LayoutInflater inflater, ListView listView) {
        View header = inflater.inflate(R.layout.timeline_fragment_header, listView, false);
        coverContainer = header.findViewById(R.id.cover_container);
        setHeaderImage(coverContainer);
        coverImage = (ImageView) header.findViewById(R.id.cover_image);
        coverImage.setOnClickListener(new TimelinePhotoGridClickListener(this));
        coverImage.setOnLongClickListener(new CoverLongClickListener());
        userPhoto = (CircularImage) header.findViewById(R.id.cover_user_photo);
        userPhoto.setOnClickListener(new TimelinePhotoGridAltClickListener(this));
        userPhoto.setOnLongClickListener(new TimelineIconLongClickListener(this));
        userNameView = (TextView) header.findViewById(R.id.cover_user_name);
        coverClock = (TextView) header.findViewById(R.id.cover_clock);
        refreshView = header.findViewById(R.id.cover_refresh);
        refreshView.setOnClickListener(new TimelineCoverRefreshClickListener(this));
        refreshGlow = header.findViewById(R.id.cover_refresh_glow);
        header.findViewById(R.id.search_view).setOnClickListener(new TimelineSearchClickListener(this));
        header.findViewById(R.id.timeline_activity_entry).setOnClickListener(
                new TimelineActivityClickListener(this));
        unreadView = (TextView) header.findViewById(R.id.timeline_activity_unread);
        return header;
    }

    @Override
    protected final NoteListAdapter createAdapter() {
        return new NoteListAdapter((BaseActivity) getActivity(), this, 0, false);
    }

    @Override
    protected final ItemStore createNoteStore() {
        return ItemStore.homeStore();
    }

    @Override
    protected final NotesUpdater createNoteCache() {
        return new NotesUpdater(XddApp.appContext, "home timeline", AccountDao.getCurrentUserId(), 0);
    }

    /**
     * The profile has been reloaded: the header follows it, and a refresh of the notes follows
     * when one was asked for.
     */
    @Override
    protected final void setLoading(boolean loading) {
        refreshHeader();
        if (loading) {
            refresh();
        }
    }

    /**
     * A draft was added: it is put into the list at its place.
     */
    @Override
    protected final void onLoadCombin(boolean success, String combinId) {
        if (success && combinId != null) {
            loadNotesAfter(true, combinId);
        }
    }

    /**
     * updating is true when another refresh is running, and then this one sends nothing.
     */
    @Override
    protected final void onRefreshStarted(boolean updating) {
        if (!updating) {
            refreshView.setVisibility(View.GONE);
            refreshGlow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onLoadComplete() {
        refreshGlow.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tapRefreshTip2.setVisibility(View.GONE);
    }

    @Override
    protected final void onDataChanged() {
        if (adapter.getCount() > 0) {
            progressBar.setVisibility(View.GONE);
            tapRefreshTip2.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onPageReset() {
        progressBar.setVisibility(View.GONE);
        tapRefreshTip2.setVisibility(View.GONE);
    }

    /**
     * Refreshes the notes and the school's classes from the server.
     */
    final void refreshTimeline() {
        refresh();
        addTask(TaskRunner.run(new TimelineRefreshTask(this), new TimelineSchoolCallback(this)));
    }

    /**
     * Opens the list of the notifications received.
     */
    final void openNoteMenu() {
        startWithTitle(new Intent(getActivity(), NotificationCenterActivity.class));
    }

    final void setUnreadCount(int count) {
        if (count > 0) {
            unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the profile and shows its cover, photo and name, and the school on the title.
     */
    final void refreshHeader() {
        currentProfile = ProfileStore.getCurrentProfile();
        if (currentProfile != null) {
            ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), currentProfile.cover,
                    ImageRequest.ImageSize.MEDIUM, coverImage, getActivity(), R.drawable.signup_cover_bg);
            ImageLoader.displayUserAvatar(userPhoto, getActivity(), currentProfile);
            userNameView.setText(currentProfile.getFullName());
        }
        titleBar.setTitleText(schoolName());
    }

    /** Read through the title bar's context: a profile load may end after the fragment is detached. */
    private String schoolName() {
        School school = SchoolDao.getSchoolById(AccountDao.getCurrentSchoolId());
        return school != null && school.name != null ? school.name
                : titleBar.getContext().getString(R.string.tab_label_home);
    }

    void chooseCoverImage() {
        Intent intent = new Intent(getActivity(), ImageChooseActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        intent.putExtra("com.brinotro.xdd.yuan.flag", true);
        intent.putExtra("com.brinotro.xdd.imagechoose.cameraflag", 0);
        intent.putExtra("com.brinotro.xdddev.camera_activity.length_limitation", 1);
        // The picked file comes back under request code 20.
        startForResultWithTitle(intent, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        clockTimer = new Timer();
        clockTimer.schedule(new TimelineTitleHolder(), 0L, 10000L);
        // HomeActivity is left out of BaseActivity's offline alert, so the home tab shows it.
        if (XddApp.resumed) {
            XddApp.mainHandler.post(new TimelineCloseActivityRunnable(this));
        }
    }

    /** On every resume, and after the home screen's sync of unread counts: the unread activities are counted. */
    @Override
    public void onBecomeVisible() {
        TimelineResultHolder unreadTask = new TimelineResultHolder();
        addTask(TaskRunner.run(unreadTask, new TimelineResultListener(unreadTask)));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 14) {
            // A returned flag says the note no longer exists.
            if (data != null && data.getBooleanExtra("com.brinotro.xdd.yuan.flag", false)) {
                XddApp.mainHandler.post(new TimelineNoteNotExistRunnable(this));
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 20) {
            if (data != null) {
                String filePath = data.getStringExtra("com.brinotro.xdd.yuan.String");
                int type = data.getIntExtra("com.brinotro.xdd.yuan.Type", -1);
                // Type 0 is a cover and 1 an icon; both are uploaded.
                if (filePath != null && filePath.length() > 0 && (type == 0 || type == 1)) {
                    TaskHandle task = TaskRunner.run(new ImageUploadRequest(type, filePath),
                            new TimelineUploadCoverCallback(this));
                    showCoverUploadProgress(task);
                    addTask(task);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void playVoice(String voiceFile, TextView timeLabel, ImageView playBtn, int audioDuration) {
        AudioPlayerView player = getAudioPlayerView();
        if (player != null) {
            player.play((BaseActivity) getActivity(), voiceFile);
            player.setPlaybackListener(new AudioPlayerView.PlaybackProgressListener(timeLabel, playBtn,
                    audioDuration, R.drawable.voice_play_bt, R.drawable.voice_pause_bt));
        }
    }

    @Override
    public final AudioPlayerView getAudioPlayerView() {
        View root = getView();
        return root != null ? (AudioPlayerView) root.findViewById(R.id.audio_player) : null;
    }
}
