/*
 * Shows one chat conversation and lets the user send text, expressions, images, videos and
 * recorded voice notes, while polling for new entries as long as the screen is in the foreground.
 * onCreate reads the chat id, the peer user id and the permission flags from the launching intent,
 * then wires the views to small listener classes. onResume reloads the chat from ChatDao, sets the
 * title and posts RefreshChatEntryRunnable, which calls refreshChatEntries every 15 seconds until
 * onPause removes it. onActivityResult stores picked media in imagePath or videoPath before
 * sendEntry runs ChatSendTask through TaskRunner. Voice notes pass through startRecording,
 * stopRecording and playRecordedVoice, which share mediaRecorder, mediaPlayer and handler-driven
 * timers that releaseRecorder and releasePlayer tear down.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.VideoPlayRequest;
import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.expression.ExpressionListener;
import com.brinotro.xdd.yuan.expression.ExpressionPanel;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ChatEntryAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StoragePaths;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.util.VideoThumbs;
import com.brinotro.xdd.yuan.views.CustomEntryPanel;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the MediaPlayer completion and error listener, the MediaRecorder info
 * listener, the expression picker listener and the title bar button listener, so all of those
 * callbacks below arrive on this instance.
 */
public class ChatEntryActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                                           MediaRecorder.OnInfoListener, ExpressionListener, TitleActionBar.ButtonClickListener {
    private static final String LOG_TAG = ChatEntryActivity.class.getSimpleName();

    /**
     * Maximum reply length in characters. onExpressionSelected refuses an insertion that would
     * exceed it, and InputLimitWatcher warns once the text reaches it.
     */
    private final int maxInputLength = 500;
    /**
     * Request codes passed to startActivityForResult and dispatched on in onActivityResult.
     * REQUEST_VIDEO_SELECT is used by both pickVideo and pickImage; isVideoPick tells the two
     * apart.
     */
    public static final int REQUEST_MEDIALIBRARY = 21;
    public static final int MESSAGE_ACTION = 33;
    public static final int MESSAGE_FILTER = 25;
    public static final int REQUEST_VIDEO_SELECT = 20;
    public final int MODE_SINGLE = 1;
    public final int MODE_GROUP = 2;
    public final int MODE_OTHER = 3;
    TitleActionBar titleActionBar;
    PullToRefreshListView chatListView;
    ChatEntryAdapter chatAdapter;
    private View keyboardTempView;

    Button voiceReplyButton;
    private AudioFileCache storagePaths = AudioFileCache.getInstance();
    MediaPlayer mediaPlayer;
    private final int STATE_IDLE = 1;
    private final int STATE_PLAYING = 2;
    /**
     * Tracks whether the recorded preview is playing. playRecordedVoice sets STATE_PLAYING, and
     * stopRecording resets it to STATE_IDLE only when a take is discarded as too short.
     */
    int playState = STATE_IDLE;
    String voiceFilePath;
    /**
     * Ticking timer posted on handler while recording. startRecording replaces it, and
     * releaseRecorder removes it together with the recorder.
     */
    Runnable recordTimerRunnable;
    MediaRecorder mediaRecorder;
    /**
     * Seconds shown for the current take. startRecording resets it to 0, and stopRecording offers
     * the preview panel only when it is above 0.
     */
    int voiceRecordSeconds;
    private TextView voiceRecordTimeCurrent;
    RelativeLayout voiceRecordPanel;
    RelativeLayout voiceRecordLayout;

    RelativeLayout voicePlayLayout;
    ImageView voicePlayIcon;
    TextView voicePlayTime;

    TextView voicePlayPreview;
    private Button voiceRerecordButton;
    private Button voiceSendButton;
    Runnable playTimerRunnable;
    private AudioPlayerView audioPlayerView;
    /**
     * The single polling runnable. onResume removes any pending one before posting a new one, and
     * onPause removes it, so two polling chains never run side by side.
     */
    private RefreshChatEntryRunnable refreshRunnable;
    Object lock = new Object();
    boolean isLoading = false;
    boolean singleFlag = false;
    /**
     * Permission flag that keeps the delete item in showEntryMenu for entries of other users.
     * onCreate overwrites this default with the intent extra.
     */
    boolean delFlag = true;
    private boolean talkFlag = true;
    String chatId, singleUserId;
    Chat chat;
    private User singleUser;
    /**
     * Despite its name, toggleVoiceInput uses this flag to choose between voice mode (true) and
     * text mode (false).
     */
    Boolean refreshFailed = false;
    /**
     * Set at the end of onCreate. refreshChatEntries shows its progress dialog only once this is
     * true.
     */
    boolean listReady = false;
    Button inputExpButton;
    private View messageReplyView;
    /**
     * Remembers which picker was launched so onActivityResult knows whether a REQUEST_VIDEO_SELECT
     * result is a video or an image. It is kept across recreation through the saved instance
     * state.
     */
    boolean isVideoPick;
    Button textVoiceSwitch;
    private Button messageSendButton;
    RelativeLayout textReplyLayout;
    EditText messageReplyText;
    CustomEntryPanel expressionPanel;
    ExpressionPanel expressionHelper;

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * (timers, scrolling, polling) runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Set to true by refreshChatEntries while a refresh task is under way;
     * RefreshChatEntryRunnable skips its tick while the flag is set.
     */
    private boolean refreshFlag = false;
    /**
     * Once true, RefreshChatEntryRunnable stops rescheduling itself, so polling ends until the
     * flag is cleared.
     */
    boolean refreshError = false;
    private VideoCache mediaFileCache = VideoCache.getInstance();
    /**
     * Outgoing media paths. onActivityResult sets one of them just before it calls sendEntry(3)
     * for an image or sendEntry(4) for a video.
     */
    String imagePath, videoPath;
    /**
     * Select the branch in ResultCallback: ACTION_ONE reports photo saves and ACTION_TWO reports
     * video saves.
     */
    private final int ACTION_ONE = 1;
    private final int ACTION_TWO = 2;

    /**
     * Builds the action menu for one entry. Playback is released first so audio stops while the
     * dialog is open. Entry types other than 1 to 4 get no menu at all.
     */
    final void showEntryMenu(ChatEntry entry) {
        releasePlayer();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.note_detail_choose_way);
        boolean isMyEntry = entry.userId.equals(AccountDao.getCurrentUserId());
        CharSequence[] items;
        // Type 1 is the text type that copyOrSaveEntry copies to the clipboard. Types 3 and 4 are
        // the image and video types it saves, so they get the menu that includes saving. Type 2
        // gets the delete-only menu.
        if (entry.type == 1) {
            items = getResources().getTextArray(R.array.chat_entry_long_click_menu);
        } else if (entry.type == 2) {
            items = getResources().getTextArray(R.array.chat_entry_long_click_delete_menu);
        } else {
            if (entry.type != 3 && entry.type != 4) {
                return;
            }
            items = getResources().getTextArray(R.array.chat_entry_long_click_del_save_menu);
        }
        // without delete permission the first (delete) item is dropped
        if (!isMyEntry && !delFlag) {
            // Example: a type 3 entry from another user with delFlag false starts from the
            // delete/save menu. Its first item is removed, so save becomes index 0, which
            // ChatEntryMenuListener maps back to copyOrSaveEntry.
            List<CharSequence> list = new ArrayList<>(Arrays.asList(items));
            list.remove(0);
            // When only one item would remain after the removal, no dialog is shown at all. For
            // example, the delete-only menu of type 2 ends here.
            if (list.size() == 1) {
                return;
            }
            items = new CharSequence[list.size()];
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i);
            }
        }
        // The listener recomputes the same ownership and delFlag test, so it can shift its item
        // indexes in step with the removal above. The two conditions must be changed together.
        builder.setItems(items, new ChatEntryMenuListener(entry));
        builder.create().show();
    }

    /**
     * With no chatId there is nothing on the server to page through, so the pull-to-refresh
     * spinner is simply stopped. Otherwise entries for chatId, bounded by the given calendar, are
     * fetched and the result is handed to ChatHistoryLoadCallback.
     */
    final void loadMoreEntries(Calendar calendar) {
        if (chatId == null) {
            stopRefreshing();
        } else {
            addTask(TaskRunner.run(ApiRequests.getChatEntries(chatId, null, calendar, false),
                    new ChatHistoryLoadCallback(this)));
        }
    }

    /**
     * Opens the streaming player on the entry content, which is used here as the video URL. The
     * player is told not to autoplay, not to use a local file and not to use HLS.
     */
    final void playVideo(ChatEntry entry) {
        Intent intent = new Intent(this, StreamingMediaPlayActivity.class);
        intent.putExtra("com.brinotro.xdddev.streaming_activity.video_url", entry.content);
        // The preview picture URL is derived by appending "/i" to the video URL.
        intent.putExtra("com.brinotro.xdddev.streaming_activity.video_pic_url", entry.content + "/i");
        intent.putExtra("com.brinotro.xdddev.streaming_activity.play_immediately", false);
        intent.putExtra("com.brinotro.xdddev.streaming_activity.use_local_file", false);
        intent.putExtra("com.brinotro.xdddev.streaming_activity.hls_supported", false);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        startActivity(intent);
    }

    /**
     * Opens the full-screen photo viewer, passing the entry content as the photo identifier.
     */
    final void viewPhoto(ChatEntry entry) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", entry.content);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        startActivity(intent);
    }

    /**
     * Handles the copy/save menu item. Text is copied to the clipboard, images and videos are
     * saved through the file caches, and any other type only resets the adapter play status.
     */
    final void copyOrSaveEntry(ChatEntry entry) {
        if (entry.type == 1) {
            try {
                // Uses the legacy android.text.ClipboardManager. Any failure shows a toast instead
                // of propagating.
                ClipboardManager cb = (ClipboardManager) XddApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cb != null) {
                    cb.setText(entry.content);
                }
            } catch (Exception e) {
                toaster.showResMessage(R.string.copy_to_clipboard_fail, Toast.LENGTH_SHORT);
            }
        } else if (entry.type == 4 || entry.type == 3) {
            int messageType = entry.type;
            String id = entry.content;
            if (messageType == 3) {
                // A null targetPath means ImageFileCache reports no cached original for this id.
                // In that case the original is downloaded in the background behind a progress
                // dialog.
                String targetPath = ImageFileCache.getInstance().findCachedPath(id, ImageRequest.ImageSize.ORIGINAL);
                String sourcePath = ImageFileCache.getInstance().getFilePath(id);
                // When the cache yields no file path for the id, nothing happens and no message is
                // shown.
                if (sourcePath != null) {
                    if (targetPath != null) {
                        try {
                            if (!FileUtil.fileExists(sourcePath)) {
                                FileUtil.copyFile(sourcePath, targetPath);
                                ImageUtils.insertImageToGallery(sourcePath);
                            }
                            String external = StoragePaths.getAppExternalDir();
                            toaster.showMessage(String.format(getString(R.string.photo_saved), external), Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            toaster.showMessage(getResources().getString(R.string.photo_saved_failed), Toast.LENGTH_LONG);
                        }
                    } else {
                        ResultCallback callback = new ResultCallback(ACTION_ONE, id);
                        TaskRunner.TaskHandle handle = TaskRunner.run(new PhotoDownloadTask(id), callback);
                        showVideoProgressDialog(R.string.photo_view_downloading, handle);
                    }
                }
            } else if (messageType == 4) {
                // Videos follow the same split: with a path from findFilePath, VideoSaveTask
                // copies without a dialog; without one, VideoDownloadTask downloads first and a
                // progress dialog tied to its handle is shown.
                String targetPath = mediaFileCache.findFilePath(id);
                if (targetPath != null) {
                    ResultCallback callback = new ResultCallback(ACTION_TWO, id);
                    TaskRunner.run(new VideoSaveTask(id), callback);
                } else {
                    ResultCallback callback = new ResultCallback(ACTION_TWO, id);
                    TaskRunner.TaskHandle handle = TaskRunner.run(new VideoDownloadTask(id), callback);
                    showVideoProgressDialog(R.string.video_saving, handle);

                }
            }
        } else {
            // For other entry types this only resets the adapter play status.
            notifyAdapterState();
        }
    }

    /**
     * A null entry is ignored. The delete request is registered through addTask and shown with a
     * progress dialog tied to the same handle; DeleteEntryCallback handles the outcome.
     */
    final void deleteEntry(ChatEntry entry) {
        if (entry != null) {
            TaskRunner.TaskHandle handle = TaskRunner.run(ApiRequests.deleteEntry(entry.chatId, entry.id),
                    new DeleteEntryCallback(this, entry));
            addTask(handle);
            showTaskDialog(R.string.processing_delete, handle, true);
        }
    }

    /**
     * Sets isVideoPick before launching the chooser, because onActivityResult reads it to decide
     * how to treat the result.
     */
    final void pickVideo() {
        isVideoPick = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_VIDEO_SELECT);
    }

    final void pickImage() {
        isVideoPick = false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Uses the same request code as pickVideo; the isVideoPick flag cleared above is the only
        // thing that routes the result to the image branch.
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_VIDEO_SELECT);
    }

    /**
     * Opens the expression panel only when it is hidden. The entry panel is hidden first so only
     * one panel shows. ScrollToEndRunnable runs 500 ms later.
     */
    final void showExpressionPanel() {
        if (expressionHelper.isVisible() == View.GONE) {
            handler.postDelayed(new ScrollToEndRunnable(this), 500L);
            if (expressionPanel.isShown()) {
                expressionPanel.hide();
            }
            expressionHelper.show();
        }
    }

    /**
     * Launches the in-app media chooser. Its result must echo type 40 for onActivityResult to
     * accept it, and the returned flag replaces isVideoPick.
     */
    final void openMediaLibrary() {
        isVideoPick = false;
        Intent intent = new Intent(this, ImageChooseActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 40);
        intent.putExtra("com.brinotro.xdddev.camera_activity.length_limitation", 2);
        intent.putExtra("com.brinotro.xdd.yuan.flag", false);
        // The current title and title picture are passed along so the chooser can show them.
        startForResultWithTitleOrPic(intent, REQUEST_MEDIALIBRARY, pendingTitle, pendingTitlePicId);
    }

    /**
     * When neither panel is visible, the keyboard is hidden and the entry panel is shown, with
     * ScrollToLastItemRunnable running 500 ms later. Otherwise the panels close and the keyboard comes
     * back.
     */
    final void toggleEntryPanel() {
        if (expressionHelper.isVisible() != View.VISIBLE && !expressionPanel.isShown()) {
            // A NullPointerException from the input method lookup or the window is reported rather
            // than thrown. If it happens before show(), the panel stays hidden.
            try {
                InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    ime.hideSoftInputFromWindow(decorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                handler.postDelayed(new ScrollToLastItemRunnable(this), 500L);
                expressionPanel.show();
            } catch (NullPointerException e) {
                ErrorReporter.reportThrowable(e);
            }
        } else {
            onPanelToggled(true);
        }
    }

    /**
     * In voice mode both panels are hidden, the text row gives way to the record button and the
     * keyboard is dismissed. Text mode focuses the input and restores the text row.
     */
    final void toggleVoiceInput() {
        if (refreshFailed) {
            expressionHelper.hide();
            expressionPanel.hide();
            textVoiceSwitch.setBackgroundResource(R.drawable.publish_keyboard_button_selector);
            textReplyLayout.setVisibility(View.GONE);
            voiceReplyButton.setVisibility(View.VISIBLE);
            voiceReplyButton.setText(R.string.voice_record_record);
            voiceReplyButton.setBackgroundResource(R.drawable.voice_record_rerecord_button);
            InputMethodManager ime = (InputMethodManager) messageReplyText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when an input method is active, using the token of the
            // reply field.
            if (ime.isActive()) {
                ime.hideSoftInputFromWindow(messageReplyText.getWindowToken(), 0);
            }
        } else {
            messageReplyText.requestFocus();
            textVoiceSwitch.setBackgroundResource(R.drawable.publish_voice_button_selector);
            textReplyLayout.setVisibility(View.VISIBLE);
            voiceReplyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a voice take into a fresh temp file from AudioFileCache. It shows a toast instead
     * when no SD card is mounted, and on any failure it releases the recorder, shows a toast and
     * resets the button.
     */
    final void startRecording() {
        if (!StoragePaths.isSdCardMounted()) {
            toaster.showResMessage(R.string.voice_record_no_sd, Toast.LENGTH_LONG);
        } else {
            // A leftover file at the temp path is deleted, so the recorder always writes into an
            // empty file.
            File file = new File(AudioFileCache.getInstance().newTempFilePath());
            if (file.exists()) {
                file.delete();
            }
            try {
                voiceFilePath = file.getAbsolutePath();
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare() before start(). Reordering these calls makes it throw an
                // IllegalStateException, which the catch blocks turn into the failure toast.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(file.getAbsolutePath());
                mediaRecorder.setMaxDuration(120500000);
                mediaRecorder.setMaxFileSize(2097152L);
                // onInfo is called when the duration or file size limit set above is reached, and
                // it stops the take through stopRecording.
                mediaRecorder.setOnInfoListener(this);
                mediaRecorder.prepare();
                mediaRecorder.start();
                voiceReplyButton.setText(R.string.voice_record_release);
                voiceReplyButton.setBackgroundResource(R.drawable.voice_record_rerecord_button_pressed);
                voiceRecordLayout.setVisibility(View.VISIBLE);
                voicePlayLayout.setVisibility(View.GONE);
                voiceRecordPanel.setVisibility(View.VISIBLE);
                voiceRecordSeconds = 0;
                updateRecordTime();
                // Any pending tick from an earlier take is removed before a new timer is posted
                // one second from now. Without this, two timers would be driving the display.
                if (recordTimerRunnable != null) {
                    handler.removeCallbacks(recordTimerRunnable);
                    recordTimerRunnable = null;
                }
                if (recordTimerRunnable == null) {
                    recordTimerRunnable = new ChatEntryTickRunnable(this);
                }
                handler.postDelayed(recordTimerRunnable, 1000L);
            } catch (IOException | RuntimeException e) {
                releaseRecorder();
                toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
                resetVoiceButton();
            } catch (Exception e) {
                releaseRecorder();
                toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
                resetVoiceButton();
            }
        }
    }

    /**
     * Plays back the take just recorded. Precondition: startRecording has set voiceFilePath,
     * otherwise Uri.parse receives null.
     */
    final void playRecordedVoice() {
        Uri uri = Uri.parse(voiceFilePath);
        // Any earlier player is reset and released first, so only one MediaPlayer ever holds the
        // audio output.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // MediaPlayer.create returns null when the file cannot be opened or prepared. That case
        // leads to the failure toast below.
        mediaPlayer = MediaPlayer.create(this, uri);
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            playState = STATE_PLAYING;
            voicePlayIcon.setImageResource(R.drawable.voice_pause_active);
            voicePlayPreview.setText(R.string.voice_play_pause);
            if (playTimerRunnable != null) {
                handler.removeCallbacks(playTimerRunnable);
                playTimerRunnable = null;
            }
            // The progress updater is posted with no delay, so the time display starts updating at
            // once. Any previous updater is removed first.
            playTimerRunnable = new PlaybackProgressUpdater(this);
            handler.post(playTimerRunnable);
        } else {
            toaster.showResMessage(R.string.voice_play_fail, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_entry_activtiy);
        if (contentViewFailed) {
            return;
        }

        // The conversation is identified only through extras, so when there are none the screen
        // closes immediately.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            this.finish();
            return;
        }
        talkFlag = args.getBoolean("com.brinotro.xdd.chat_entry_activity.talk_flag");
        delFlag = args.getBoolean("com.brinotro.xdd.chat_entry_activity.del_flag");
        singleFlag = args.getBoolean("com.brinotro.xdd.chat_entry_activity.single_flag");
        chatId = args.getString("com.brinotro.xdd.chat_entry_activity.chat_id");
        singleUserId = args.getString("com.brinotro.xdd.chat_entry_activity.single_user_id");
        if (chatId != null) {
            chat = ChatDao.getChatById(chatId);
        }
        if (singleUserId != null) {
            singleUser = UserDao.getUser(singleUserId);
        }
        titleActionBar = (TitleActionBar) findViewById(R.id.chat_entry_qa_bar);
        titleActionBar.setActionListener(this);
        // The default title bar uses right type 1 and shows the settings icon; the special
        // conversation checked below overrides both.
        int rightType = 1;
        int settingIcon = R.drawable.chat_setting;
        // A conversation with AccountDao.defaultObjectId gets right type 3 and no settings icon.
        boolean isInitialChat = singleUserId != null && singleUserId.equals(AccountDao.defaultObjectId);
        if (isInitialChat) {
            rightType = 3;
            settingIcon = 0;
        }
        pendingTitle = getResources().getString(R.string.chat_list_title);
        titleActionBar.configure(rightType, getResources()
                .getString(R.string.common_back), 0, pendingTitle, 0, null, settingIcon);
        chatListView = (PullToRefreshListView) findViewById(R.id.chat_entry_list);
        chatListView.setPullRefreshEnabled(true);
        chatListView.setHeaderText(getResources()
                .getString(R.string.loading_label), getResources()
                .getString(R.string.pull_down_load_more_label), getResources().getString(R.string.release_load_more_label));
        // Pull-down loads older entries, while long press and click go to listener classes that
        // receive this activity.
        chatListView.onRefreshListener = new ChatEntryRefreshListener(this);
        chatListView.setOnItemLongClickListener(new ChatEntryLongClickListener(this));
        chatListView.setOnItemClickListener(new ChatEntryItemClickListener(this));


        keyboardTempView = findViewById(R.id.keyboard_temp);
        keyboardTempView.setOnTouchListener(new HideKeyboardOnTouchListener(this));

        audioPlayerView = (AudioPlayerView) findViewById(R.id.audio_player);

        messageReplyView = findViewById(R.id.message_reply);
        // talkFlag decides whether the reply bar is shown at all; when it is false the
        // conversation is read-only in the UI.
        if (talkFlag) {
            messageReplyView.setVisibility(View.VISIBLE);
        }
        else {
            messageReplyView.setVisibility(View.GONE);
        }
        textVoiceSwitch = (Button) findViewById(R.id.text_voice_switch);
        textReplyLayout = (RelativeLayout) findViewById(R.id.text_reply);
        messageReplyText = (EditText) findViewById(R.id.message_reply_text_input);
        messageReplyText.setOnClickListener(new ShowEntryPanelClickListener(this));
        messageReplyText.setOnTouchListener(new ShowEntryPanelTouchListener(this));
        messageReplyText.setOnFocusChangeListener(new EntryFocusChangeListener(this));
        TextWatcher textWatcher = new InputLimitWatcher();
        // The length and line watcher is wrapped by EmotionTextWatcher, so every text change
        // passes through that wrapper before it reaches InputLimitWatcher.
        messageReplyText.addTextChangedListener(new EmotionTextWatcher(messageReplyText, textWatcher));
        messageSendButton = (Button) findViewById(R.id.message_reply_send_button);
        voiceReplyButton = (Button) findViewById(R.id.voice_reply);

        inputExpButton = (Button) findViewById(R.id.input_exp_btn);
        expressionPanel = (CustomEntryPanel) findViewById(R.id.reply_chart_pannel);
        expressionPanel.setListener(new EntryPanelActionListener(this));
        RelativeLayout addonContainer = (RelativeLayout) findViewById(R.id.reply_expression_container);
        expressionHelper = new ExpressionPanel(this, addonContainer, 2);

        inputExpButton.setOnClickListener(new ChatEntryActionClickListener(this));
        textVoiceSwitch.setOnClickListener(new ChatEntryToggleClickListener(this));
        messageSendButton.setOnClickListener(new SendClickListener(this));
        voiceReplyButton.setOnTouchListener(new VoiceTouchListener(this));
        AppInfo.isFeatureEnabled();
        textVoiceSwitch.setVisibility(View.VISIBLE);

        voiceRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
        voiceRecordPanel = (RelativeLayout) findViewById(R.id.voice_record_rl);
        voiceRecordTimeCurrent = (TextView) findViewById(R.id.voice_record_time_current);
        voicePlayLayout = (RelativeLayout) findViewById(R.id.voice_record_play_rl);
        voicePlayIcon = (ImageView) findViewById(R.id.voice_record_play_icon);
        voiceRerecordButton = (Button) findViewById(R.id.voice_record_play_rerecord_button);
        voiceSendButton = (Button) findViewById(R.id.voice_record_play_send_button);

        voicePlayPreview = (TextView) findViewById(R.id.voice_record_play_preview);

        voicePlayTime = (TextView) findViewById(R.id.voice_record_play_time);

        // The voice overlay starts hidden. ConsumeTouchListener is attached to it, and
        // startRecording makes it visible.
        voiceRecordLayout.setVisibility(View.GONE);
        voiceRecordLayout.setOnTouchListener(new ConsumeTouchListener(this));
        voicePlayIcon.setOnClickListener(new VoicePlayClickListener(this));
        voiceSendButton.setOnClickListener(new ChatEntryHideClickListener(this));
        voiceRerecordButton.setOnClickListener(new HideAndResetClickListener(this));
        // The adapter is attached last, and only then is listReady set, which enables the refresh
        // progress dialog.
        chatAdapter = new ChatEntryAdapter(this, this);
        chatListView.setAdapter(chatAdapter);
        listReady = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The chat is re-read on every resume because the settings screen can change it. If the
        // chat no longer exists in ChatDao, the screen closes.
        if (chatId != null) {
            chat = ChatDao.getChatById(chatId);
            if (chat == null) {
                finish();
                return;
            }
            // Chat type 0 is treated as a one-to-one chat. This overrides the single_flag extra
            // read in onCreate.
            singleFlag = chat.type == 0;
            // Title priority: an explicit chat name first, then the other user's full name for
            // one-to-one chats, then the chat display name.
            if (chat.name != null && chat.name.length() > 0) {
                pendingTitle = chat.name;
            } else if (chat.type == 0) {
                User other = chat.getOther();
                if (other != null) {
                    pendingTitle = other.getFullName();
                }
            } else {
                pendingTitle = chat.getChatDisplayName();
            }
            // Fills in the peer of a one-to-one chat that was opened by chat id only, so the
            // settings button and LoadChatTask have a user id.
            if (singleFlag && singleUserId == null) {
                singleUser = chat.getOther();
                if (singleUser != null) {
                    singleUserId = singleUser.id;
                }
            }
        } else {
            // Without a chat id the screen is a new one-to-one conversation. Precondition:
            // singleUser was found in onCreate, since its name becomes the title.
            singleFlag = true;
            pendingTitle = singleUser.getFullName();
        }
        titleActionBar.setTitleText(pendingTitle);
        InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the keyboard is active on the reply field, both panels are hidden so they never stack
        // under the keyboard.
        if (ime.isActive(messageReplyText)) {
            expressionHelper.hide();
            expressionPanel.hide();
        }


        // Posting without delay makes the first refresh run right after resume; the runnable then
        // repeats every 15 seconds.
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
        refreshRunnable = new RefreshChatEntryRunnable();
        handler.post(refreshRunnable);

    }

    @Override
    protected void onPause() {
        // Playing audio is paused rather than released, and the adapter gets play status 2 so the
        // list can show the paused state.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && chatAdapter != null) {
            mediaPlayer.pause();
            chatAdapter.setPlayStatus(2);
            chatAdapter.notifyDataSetChanged();
        }
        // Stops polling while the screen is not visible; onResume starts it again.
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
            Logger.printDebug("removeRefreshChatEntry");
        }
        audioPlayerView.close();
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        // Release media related resources
        releasePlayer();
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter inserts a newline into the reply field and is consumed; every other key goes to
        // the default handling.
        boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
            insertNewline(messageReplyText);
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }

        return handled;
    }

    /**
     * Shows voiceRecordSeconds in the format from StringUtils.formatDuration.
     */
    final void updateRecordTime() {
        voiceRecordTimeCurrent.setText(StringUtils.formatDuration(voiceRecordSeconds));
    }

    /**
     * Restores the record button to its idle text and background and hides the voice overlay. It
     * is used after recording failures.
     */
    final void resetVoiceButton() {
        voiceReplyButton.setText(R.string.voice_record_record);
        voiceReplyButton.setBackgroundResource(R.drawable.voice_record_rerecord_button);
        voiceRecordLayout.setVisibility(View.GONE);
    }

    /**
     * With a chat id, a refresh task is started and marked through refreshFlag. Without one, a
     * one-to-one chat is looked up for singleUserId instead. With neither id, nothing happens.
     */
    private void refreshChatEntries() {
        if (chatId == null) {
            if (singleUserId != null) {
                addTask(TaskRunner.run(new LoadChatTask(ChatEntryActivity.this), new NoOpSendCallback(this)));
            }
        } else {
            // Marks a refresh as under way so that the next polling tick does not start a second
            // one.
            setRefreshFlag(Boolean.valueOf(true));
            TaskRunner.TaskHandle handle = TaskRunner.run(new LoadEntryCreateTimeTask(this), new ChatRefreshCallback(this));
            addTask(handle);
            if (listReady) {
                showTaskDialog(R.string.processing_refresh, handle, true);
            }
        }
    }

    /**
     * Ends both the pull-to-refresh and the load-more animations. It is safe to call before the
     * list view exists.
     */
    final void stopRefreshing() {
        if (chatListView != null) {
            chatListView.stopRefresh();
            chatListView.stopLoadMore();
        }
    }

    /**
     * Sets adapter play status 3 and redraws the list. It is used after playback completes and
     * when a menu action does nothing.
     */
    final void notifyAdapterState() {
        if (chatAdapter != null) {
            chatAdapter.setPlayStatus(3);
            chatAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Plays an entry's voice file in the shared AudioPlayerView. The listener swaps the given
     * image between the play and pause drawables and updates the text view, using playtime.
     */
    public final void playVoice(String path, int playtime, TextView textView, ImageView imageView) {
        audioPlayerView.play(this, path);
        audioPlayerView.setPlaybackListener(new AudioPlayerView.PlaybackProgressListener(textView, imageView, playtime, R.drawable.voice_play_active, R.drawable.voice_pause_active));

    }

    /**
     * Stop must come before release. If stop throws a RuntimeException, the recorder is released,
     * the button is reset and a toast is shown. With a positive second count the layout switches to
     * the preview and play panel. Otherwise the take is discarded with a too-short toast.
     */
    final void stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                releaseRecorder();
                voiceReplyButton.setText(R.string.voice_record_record);
                voiceReplyButton.setBackgroundResource(R.drawable.voice_record_rerecord_button);
                if (voiceRecordSeconds > 0) {
                    voiceRecordPanel.setVisibility(View.GONE);
                    voicePlayLayout.setVisibility(View.VISIBLE);
                    voicePlayTime.setText(StringUtils.formatDuration(voiceRecordSeconds));
                    voicePlayPreview.setText(R.string.voice_play_preview);
                    voicePlayIcon.setImageResource(R.drawable.voice_play_active);
                } else {
                    playState = STATE_IDLE;
                    voiceRecordLayout.setVisibility(View.GONE);
                    toaster.showResMessage(R.string.voice_record_too_short, Toast.LENGTH_LONG);
                }

            } catch (RuntimeException e) {
                releaseRecorder();
                resetVoiceButton();
                toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }


    /**
     * Releases the recorder and cancels its tick timer. Nothing is done when no recorder exists,
     * so calling it twice is harmless.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            if (recordTimerRunnable != null) {
                handler.removeCallbacks(recordTimerRunnable);
                recordTimerRunnable = null;
            }
        }
    }

    /**
     * Handles the duration and file size limits set in startRecording by ending the take as if the
     * user had released the button.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            if ((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                || (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
                // The field check skips the stop when the recorder was already released, for
                // example by an earlier stopRecording.
                if (mediaRecorder != null) {
                    stopRecording();
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        voiceRecordSeconds = 120500;
                    }
                }
            }
        }
    }

    /**
     * Stops playback only if it is running, then releases the player. The preview timer is removed
     * and the total take length shown again, so the display does not stay at a partial position.
     */
    final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            if (playTimerRunnable != null) {
                handler.removeCallbacks(playTimerRunnable);
                playTimerRunnable = null;
                // Runs only when a playback timer was active.
                voicePlayTime.setText(StringUtils.formatDuration(voiceRecordSeconds));
            }
        }
    }

    /**
     * Called at the end of playback. The player is released, the list play status is reset, and
     * the preview controls return to their play state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        notifyAdapterState();
        if (voicePlayIcon != null && voicePlayPreview != null) {
            voicePlayIcon.setImageResource(R.drawable.voice_play_active);
            voicePlayPreview.setText(R.string.voice_play_preview);
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it calls onCompletion next,
     * and that does the cleanup.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("onError", "onError!!!!!!!!!");
        return false;
    }

    /**
     * Sends one entry of the given type in the background behind a progress dialog. Callers set
     * imagePath for type 3 and videoPath for type 4 before calling.
     */
    void sendEntry(int messageType) {
        ChatSendTask task = new ChatSendTask(this, messageType);
        ChatSendCallback callback = new ChatSendCallback(this);
        TaskRunner.TaskHandle handle = TaskRunner.run(task, callback);
        addTask(handle);
        showTaskDialog(R.string.processing_send, handle, true);
    }
    /**
     * Inserts a chosen expression at the cursor. Type 5 codes are hex code points after a
     * two-character prefix and are converted to the character itself; other codes are inserted as
     * given.
     */
    @Override
    public final void onExpressionSelected(String code, int type) {

        StringBuffer strBuffer = new StringBuffer(messageReplyText.getText().toString());

        int jumpSize = strBuffer.length();
        if (code != null && code.length() > 0) {
            // Example: the code "0x1F600" yields substring "1F600", which is 128512. That becomes
            // one code point, a two-char surrogate pair in the String.
            if (type == 5) {
                int dec = Integer.parseInt(code.substring(2, code.length()), 16);
                int[] codePoint = {dec};
                code = new String(codePoint, 0, 1);
            }
            jumpSize += code.length();
            // The limit counts the inserted length. With 499 characters already typed, a two-char
            // emoji gives 501 > 500, so nothing is inserted.
            if (jumpSize > maxInputLength) {
                return;
            }
            // Inserting at the selection end replaces nothing. The cursor is then moved to just
            // after the inserted text.
            int startPos = messageReplyText.getSelectionEnd();
            strBuffer.insert(startPos, code);
            messageReplyText.setText(strBuffer);
            int jumpPos = startPos + code.length();
            messageReplyText.setSelection(jumpPos);

        }
    }

    /**
     * Hides both panels, asks the keyboard to show for the reply field, and scrolls the list to
     * the bottom after 500 ms, once the layout has settled.
     */
    @Override
    public final void onPanelToggled(boolean show) {
        expressionHelper.hide();
        expressionPanel.hide();
        InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ime != null) {
            ime.showSoftInput(messageReplyText, InputMethodManager.SHOW_IMPLICIT);
        }
        handler.postDelayed(new ScrollToBottomRunnable(this), 500);
    }

    /**
     * Lets the refresh callbacks clear or set the flag that blocks overlapping polling refreshes.
     */
    void setRefreshFlag(Boolean flag) {
        refreshFlag = flag;
    }

    /**
     * The left button acts as back. The right button opens chat settings; a result there comes
     * back under MESSAGE_ACTION.
     */
    @Override
    public final void onButtonClicked(int target) {
        switch (target) {
        case TitleActionBar.ClickTarget.TARGET_LEFT:
            onBackPressed();
            break;
        case TitleActionBar.ClickTarget.TARGET_RIGHT:
            Intent chatInfoIntent = new Intent(this, ChatSettingActivity.class);
            // When no chat object exists yet, the settings screen gets the peer user id and flag
            // true; otherwise it gets the chat id and flag false.
            if (chat == null) {
                chatInfoIntent.putExtra("com.brinotro.xdd.yuan.String", singleUserId);
                chatInfoIntent.putExtra("com.brinotro.xdd.yuan.flag", true);
            } else {
                chatInfoIntent.putExtra("com.brinotro.xdd.yuan.String", chatId);
                chatInfoIntent.putExtra("com.brinotro.xdd.yuan.flag", false);
            }
            startForResultWithTitle(chatInfoIntent, MESSAGE_ACTION, pendingTitle);
            break;
        }
    }

    /**
     * Only RESULT_OK results are handled. Each request code leads either to sendEntry or to
     * another activity whose own result comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_VIDEO_SELECT: {
                if (data == null || data.getData() == null) {
                    Toast.makeText(ChatEntryActivity.this, R.string.cannot_loading_picture, Toast.LENGTH_LONG).show();
                    return;
                }
                boolean isVideo = isVideoPick;

                Uri selectedImage = data.getData();
                // The Uri path is the fallback. It is replaced by the MediaStore DATA column when
                // the query succeeds. Any query failure is swallowed, and the fallback is kept.
                String imagePath = selectedImage.getPath();
                Uri uri = data.getData();
                String[] projection = { MediaStore.Images.Media.DATA };

                try {
                    // The local imagePath here shadows the field of the same name; the field is
                    // set only in the REQUEST_MEDIALIBRARY and MESSAGE_FILTER branches.
                    Cursor cursor = managedQuery(uri, projection, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();

                        imagePath = cursor.getString(column_index);
                    }
                } catch (Exception e) {
                }
                if (isVideoPick) {
                    File file = new File(imagePath);
                    // Videos larger than 5 * 1024 * 1024 = 5,242,880 bytes are rejected with a
                    // toast before any upload starts.
                    if (file.length() > 5 * 1024 * 1024) {
                        Toast.makeText(ChatEntryActivity.this, R.string.upload_video_too_large, Toast.LENGTH_LONG).show();
                        return;
                    }
                    videoPath = imagePath;
                    sendEntry(4);
                } else {
                    // Picked images are not sent directly. They first go to FilterImageActivity,
                    // whose result returns under MESSAGE_FILTER.
                    if (imagePath != null) {
                        Intent intent = new Intent(this, FilterImageActivity.class);
                        intent.putExtra("image_path", imagePath);
                        intent.putExtra("image_source", requestCode);
                        startActivityForResult(intent, MESSAGE_FILTER);
                    }
                }

                break;
            }
            case REQUEST_MEDIALIBRARY:
                if (data != null) {
                    String localPath = data.getStringExtra("com.brinotro.xdd.yuan.String");
                    isVideoPick = data.getBooleanExtra("com.brinotro.xdd.yuan.flag", false);
                    int fileType = data.getIntExtra("com.brinotro.xdd.yuan.Type", -1);
                    // Only a non-empty path together with the type 40 sent by openMediaLibrary is
                    // accepted; any other result is ignored.
                    if (localPath != null && localPath.length() > 0 && fileType == 40) {
                        if (isVideoPick) {
                            videoPath = localPath;
                            sendEntry(4);
                        } else {
                            imagePath = localPath;
                            // The returned string is JSON for an ImageEntry, and the file to
                            // upload is its actualPath.
                            ImageEntry entry = ImageEntry.fromJson(imagePath);
                            imagePath = entry.actualPath;
                            sendEntry(3);
                        }
                    }
                }
                break;

            case MESSAGE_FILTER:
                if (data != null) {
                    imagePath = data.getStringExtra("com.brinotro.xdd.yuan.String");
                    ImageEntry entry = ImageEntry.fromJson(imagePath);
                    imagePath = entry.actualPath;
                    sendEntry(3);
                }
                break;
            case MESSAGE_ACTION:
                if (data != null) {
                    String chatId = data.getStringExtra("com.brinotro.xdd.yuan.String");
                    if (chatId != null) {
                        // The settings screen returns the string "close" to end this conversation;
                        // any other value is taken as the chat id to use.
                        if (chatId.equals("close")) {
                            finish();
                        } else {
                            // The new chatId is picked up by onResume, which runs after this
                            // result and reloads the chat and title.
                            this.chatId = data.getStringExtra("com.brinotro.xdd.yuan.String");
                        }
                    }

                }
                break;
            }
        }
    }
    /**
     * Only isVideoPick is persisted, because it must survive recreation while the external picker
     * is on screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            outState.putBoolean("com.brinotro.xdd.chat_entry_activity.bundles.is_video", isVideoPick);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isVideoPick = savedInstanceState.getBoolean("com.brinotro.xdd.chat_entry_activity.bundles.is_video");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    // 接收到了被推动的消息，并且是聊天信息
    @Override
    protected final boolean onPushReceived(PushNotification pushMessage) {
        // Only chat pushes (type 10) are handled here. A false return leaves the push to other
        // handling.
        if (pushMessage.type != 10) {
            return false;
        }
        // we are only interested in our chat
        if (pushMessage.chatId != null && pushMessage.chatId.length() > 0) {
            // One-to-one chats do not refresh on push; a group chat refreshes only when the push
            // names the chat shown here.
            if (!singleFlag) {
                if (chatId != null && pushMessage.chatId.equals(chatId)) {
                    refreshChatEntries();
                }
            }
        } else {
            return false;
        }
        // Any type 10 push that carries a chat id is reported as handled, even when it belonged to
        // another chat.
        return true;
    }

    /**
     * Watches the reply text after EmotionTextWatcher. It warns at the length limit and scrolls
     * the list when the input grows or shrinks within three lines.
     */
    final class InputLimitWatcher implements TextWatcher {

        final ChatEntryActivity activity = ChatEntryActivity.this;
        private final int maxLines = 3;
        private int lastLineCount = 1;
        int maxLength = -1;

        public InputLimitWatcher() {
            maxLength = maxInputLength;
        }


        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            int len = s.toString().length();
            // Only a toast is shown at the limit; the text is not trimmed here. The toast shows
            // again on every change while the length stays at or above 500.
            if (maxLength > 0) {
                if (len >= maxLength) {
                    toaster.showResMessage(R.string.common_input_reach_limit, Toast.LENGTH_LONG);
                }
            }
            // 输入文本的行数变化时，延迟滚动到底部
            int lineCount = messageReplyText.getLineCount();
            // A scroll is posted only when the line count changes while it stays at three or
            // fewer. Beyond three lines lastLineCount stops updating, so going from 3 to 4 lines
            // and back causes no scroll.
            if (lineCount <= maxLines && lineCount != lastLineCount) {
                handler.postDelayed(new DelayedScrollRunnable(this), 500);
                lastLineCount = lineCount;

            }
        }

    }

    /**
     * Polling step: refreshes unless a refresh is already under way, then reposts itself after 15
     * seconds. Once refreshError is set, it logs and stops rescheduling.
     */
    private final class RefreshChatEntryRunnable implements Runnable {

        @Override
        public final void run() {
            if (!refreshError) {
                if (!refreshFlag) {
                    refreshChatEntries();
                }
                // The runnable reschedules itself, so removing it from the handler in onPause is
                // the only way to stop the chain from outside.
                handler.postDelayed(this, 15000);
            } else {
                Logger.printDebug("RefreshChatEntryRunnable:" + "fail to refreash chatEntry");
            }

        }
    }

    /**
     * Maps the chosen menu index back to an action. It must mirror the item removal in
     * showEntryMenu.
     */
    public final class ChatEntryMenuListener implements DialogInterface.OnClickListener {
        private ChatEntry entry;

        public ChatEntryMenuListener(ChatEntry entry) {
            this.entry = entry;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            boolean isMyEntry = entry.userId.equals(AccountDao.getCurrentUserId());
            switch (which) {
            // When the delete item is present, index 0 is delete; when it was removed, index 0 is
            // the copy or save action.
            case 0:
                if (isMyEntry || delFlag) {
                    deleteEntry(entry);
                } else {
                    copyOrSaveEntry(entry);
                }
                break;
            case 1:
                if (isMyEntry || delFlag) {
                    copyOrSaveEntry(entry);
                } else {

                    notifyAdapterState();
                }
                break;
            // Index 2 exists only in the full three-item menus and only resets the adapter state.
            case 2:
                notifyAdapterState();
                break;
            }
            dialog.dismiss();
        }
    }

    /**
     * Receives the result of the photo and video save tasks. The field named chatId actually holds
     * the entry content id passed in by copyOrSaveEntry.
     */
    private final class ResultCallback implements TaskRunner.TaskCallback {
		int action;
		private String chatId;

		public ResultCallback(int curAction, String chatIdMsg) {
			action = curAction;
			chatId = chatIdMsg;
		}

		@Override
		public final void onResult(int status, AppException e) {
			// The progress dialog is dismissed before any message, whatever the status.
			hideProgressDialog();
			String external;
			String originalPath;
			String cachedPath;
			switch (action) {
			case ACTION_ONE:
				// Status 0 shows the saved toast with the external directory. Status 50000 deletes
				// the cached original so a later attempt starts from scratch. Any other status
				// shows "Failed".
				if (status == 0) {
					external = StoragePaths.getAppExternalDir();
					toaster.showMessage(String.format(getString(R.string.photo_saved), external), Toast.LENGTH_LONG);
				} else if (status == 50000) {
					originalPath = ImageFileCache.getInstance().findCachedPath(chatId,
							ImageRequest.ImageSize.ORIGINAL);
					if (FileUtil.fileExists(originalPath)) {
						FileUtil.deleteFile(originalPath);
						Logger.printDebug("Original picture delete");
					}
				} else {
					toaster.showMessage("Failed", Toast.LENGTH_LONG);
				}
				break;

			case ACTION_TWO:
				if (status == 0) {
					external = StoragePaths.getAppExternalDir();
					toaster.showMessage(String.format(getString(R.string.video_saved), external), Toast.LENGTH_LONG);
				} else if (status == 50000) {
					cachedPath = mediaFileCache.getFilePath(chatId);
					if (FileUtil.fileExists(cachedPath)) {
						FileUtil.deleteFile(cachedPath);
						Logger.printDebug("Original video delete");
					}
				} else {
					toaster.showMessage("Failed", Toast.LENGTH_LONG);
				}
				break;
			}
		}
	}

    /**
     * Downloads the original image for an id and then copies it and adds it to the gallery;
     * failures are rethrown as AppException so TaskRunner reports them to ResultCallback.
     */
    private final class PhotoDownloadTask extends BackgroundTask {
        private String chatId;

        public PhotoDownloadTask(String id) {
            chatId = id;
        }
        @Override
        public final void execute() throws Exception  {

			// The request reports download progress to this activity through
			// ImageProgressListener.
			new ImageRequest(ImageFileCache.getInstance(), chatId, ImageRequest.ImageSize.ORIGINAL,
					new ImageRequest.ImageProgressListener(ChatEntryActivity.this)).execute();

            String targetPath = ImageFileCache.getInstance().findCachedPath(chatId, ImageRequest.ImageSize.ORIGINAL);
            String sourcePath = ImageFileCache.getInstance().getFilePath(chatId);
            if (FileUtil.fileExists(sourcePath)) {

            } else {
                try {
                    FileUtil.copyFile(sourcePath, targetPath);
                    ImageUtils.insertImageToGallery(sourcePath);
                } catch (IllegalArgumentException e) {
                    // IllegalArgumentException becomes code 100000; I/O and any other failure
                    // becomes 90001.
                    throw new AppException(100000);
                } catch (IOException e) {
                    throw new AppException(90001);
                } catch (Exception e) {
                    throw new AppException(90001);
                }
            }
        }
    }

    /**
     * Downloads a video by id through VideoPlayRequest, then copies it from the cache and adds it
     * to the gallery, like VideoSaveTask.
     */
    final class VideoDownloadTask extends BackgroundTask {
        final ChatEntryActivity activity = ChatEntryActivity.this;
        private String path;


        public VideoDownloadTask(String id) {
            path = id;
        }

        @Override
        public final void execute() throws Exception {
            // Download progress goes to ChatEntryPanelCallback, which receives this task.
            new VideoPlayRequest(path, new ChatEntryPanelCallback(this)).execute();

            String cachedPath = mediaFileCache.getFilePath(path);
            if (FileUtil.fileExists(cachedPath)) {

            } else {
                try {
                    String targetPath = mediaFileCache.findFilePath(path);
                    FileUtil.copyFile(cachedPath, targetPath);
                    VideoThumbs.insertVideoIntoGallery(cachedPath);
                } catch (IllegalArgumentException e) {
                    throw new AppException(100000);
                } catch (IOException e) {
                    throw new AppException(90001);
                }
            }
        }
    }

    /**
     * Copies an already cached video and adds it to the gallery without downloading;
     * IllegalArgumentException becomes code 100000 and IOException becomes 90001.
     */
    private final class VideoSaveTask extends BackgroundTask {
        private String path;

        public VideoSaveTask(String id) {
            path = id;
        }

        @Override
        public final void execute() throws Exception {
            String cachedPath = mediaFileCache.getFilePath(path);
            if (FileUtil.fileExists(cachedPath)) {

            } else {
                try {
                    String targetPath = mediaFileCache.findFilePath(path);
                    FileUtil.copyFile(cachedPath, targetPath);
                    VideoThumbs.insertVideoIntoGallery(cachedPath);
                } catch (IllegalArgumentException e) {
                    throw new AppException(100000);
                } catch (IOException e) {
                    throw new AppException(90001);
                }
            }

        }
    }


}
