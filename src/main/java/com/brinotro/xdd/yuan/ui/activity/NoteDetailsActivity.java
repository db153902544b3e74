/*
 * Shows one note with its comment list and a reply bar that takes text, emoticons or a recorded
 * voice clip. onCreate reads the note id from the intent, loads the note from NoteStore and builds
 * the list with a header NoteItemView and a CommentAdapter. For a published note it then starts a
 * fetch through NoteLoadTask. A broadcast receiver follows the note when its id changes, and a
 * push for the same id starts a silent refetch. Voice input goes from record to preview to send.
 * The MediaRecorder and MediaPlayer fields are never used together, because each touch handler
 * checks that the other field is null, and both drive per-second timers posted on uiHandler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.NoteCommentRequest;
import com.brinotro.xdd.yuan.api.NoteBatchRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.CommentDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.expression.ExpressionListener;
import com.brinotro.xdd.yuan.expression.ExpressionPanel;
import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.adapter.CommentAdapter;
import com.brinotro.xdd.yuan.ui.activity.bases.TimelineBaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;
import com.brinotro.xdd.yuan.ui.widget.NoteItemView;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.util.NotesUpdaterNotification;
import com.brinotro.xdd.yuan.util.NotesUpdaterNotificationItem;
import com.brinotro.xdd.yuan.util.StoragePaths;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity acts as its own player completion and error listener, recorder info listener,
 * expression panel listener and title bar listener, so all of those callbacks work on the fields
 * below.
 */
public class NoteDetailsActivity extends TimelineBaseActivity implements
		OnCompletionListener, OnErrorListener, OnInfoListener, ExpressionListener, TitleActionBar.ButtonClickListener {

	
	/**
	 * Re-scrolls the list when the editor's line count changes, but only while it is at most 3.
	 * Typing from 1 to 2 lines schedules a scroll and stores 2. Going from 3 to 4 lines does
	 * nothing and leaves 3 stored, so dropping back from 4 to 3 does not scroll either.
	 */
	private final class LineCountWatcher implements TextWatcher 
	{
		/**
		 * Starts at 1, which matches an empty single-line editor.
		 */
		private int lineCount = 1;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Reads the line count from the outer activity's replyEditor, not from the Editable
			// passed in.
			final int lc = replyEditor.getLineCount();
			if (lc <= 3 && lc != lineCount) {
				scheduleReplyLayout();
				lineCount = lc;
			}
		}
	}

	/**
	 * Listens for the notes-updater broadcast. When an item's old combined id ends in the current
	 * noteId, the note is reloaded under the item's new suffix.
	 */
	private final class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (Context context, Intent intent)
		{
			NotesUpdaterNotification notification = intent.getParcelableExtra("notification");
			// Only notifications whose updateFlags has the bit with value 8 set are processed.
			// Every other notification is ignored.
			if ((notification.updateFlags & 8) != 0) {
				for (NotesUpdaterNotificationItem item : notification.items) {
					
					if (item.oldCombinId == null) {
						continue;
					}
					// Only the first item whose old suffix matches the current noteId is handled.
					// The break below stops the loop after it.
					String id = NoteIdUtils.extractSuffix (item.oldCombinId);
					if (id == null || !id.equals(noteId)) {
						continue;
					}
					
					final String newId = NoteIdUtils.extractSuffix(item.combinId);
					// The note is reloaded under the new suffix. noteId keeps the new suffix
					// only when that load finds a note.
					final String oldId = noteId;
					noteId = newId;
					Note n = loadNote();
					if (n != null) {
						note = n;
						refreshNoteAndComments();
					} else {
						noteId = oldId;
					}
					break;
				}
			}
		}
	}

	/**
	 * Registered at the end of onCreate. It stays null when onCreate returns early, which is why
	 * onDestroy checks it before unregistering.
	 */
	private UpdateReceiver updateReceiver;

	/**
	 * The locally stored note, with reposts already turned into normal notes by loadNote.
	 */
	Note note;
	/**
	 * Suffix id taken from the intent extras. It is used for store lookups, push matching and
	 * server requests.
	 */
	String noteId;
	private boolean showKeyboardOnStart = false;
	/**
	 * When true at back press, the note's combined id is announced through NotesUpdater.
	 */
	boolean noteUpdated = false;

	private TitleActionBar titleBar;
	private NoteItemView headerItem;
	EditText replyEditor;
	
	ListView commentListView;
	CommentAdapter commentAdapter;

	ExpressionPanel emotionPanel;
	Button emotionButton;
	private View commentInputContainer;
	View replyTextContainer;
	Button switchModeButton;
	Button recordButton;
	View commentReplyContainer;
	private TextView commentReplyUserName;
	private TextView sendButton;

	/**
	 * Flipped by switchModeButton. When true, the record button is shown and the text container is
	 * hidden.
	 */
	boolean textInputMode = false;
	ImageView playIcon;
	TextView previewText;
	TextView playTimeText;

	/**
	 * The recorder is non-null only between startRecording and its release. The record button
	 * ignores touches while player is non-null, and the play icon ignores clicks while recorder is
	 * non-null.
	 */
	MediaRecorder recorder;
	MediaPlayer player;
	
	/**
	 * Each timer reposts itself every second on uiHandler until it is removed by releaseRecorder,
	 * stopPlayback or playVoice.
	 */
	Runnable recordTimer;
	Runnable playTimer;

	/**
	 * Counted by recordTimer, not read from the recorder. It is shown as the total length of the
	 * preview clip.
	 */
	int recordSeconds;
	/**
	 * Temporary output file from AudioFileCache, written by the recorder and played back by
	 * playVoice.
	 */
	String voiceFilePath;
	/**
	 * Set to 2 while the preview plays and to 1 otherwise. The play icon click uses it to choose
	 * between stop and play.
	 */
	int voicePlayState = 1;

	/**
	 * Set to the chosen comment's creation time in milliseconds just before the delete task is
	 * started.
	 */
	long deleteCommentTime;
	boolean showLatestComment = false;

	/**
	 * replyPending is set when a comment is picked in text mode. replyToUserId holds that
	 * comment's author and is cleared by the close button or when comments are disabled.
	 */
	boolean replyPending;
	String replyToUserId;
	
	/**
	 * True when the current account sent the note. It is passed to CommentAdapter.
	 */
	private boolean ownNote = false;
	/**
	 * Becomes true only after the note has loaded in onCreate. The record, play and rerecord
	 * handlers do nothing until then.
	 */
	boolean initialized = false;
	
	boolean sendingComment = false;

	boolean loadingMore = false;

	/**
	 * Static, so one lock is shared by every instance of this activity. It makes the check-and-set
	 * of sendingComment atomic.
	 */
	static final Object sendLock = new Object();

	/**
	 * The overlay holds voiceRecordPanel while recording and voicePlayPanel for the preview
	 * afterwards.
	 */
	RelativeLayout voiceRecordLayout;
	RelativeLayout voicePlayPanel;
	RelativeLayout voiceRecordPanel;

	private TextView recordTimeText;

	private View commentCloseButton;

	private Button rerecordButton;

	private Button sendVoiceButton;
	
	/**
	 * Request code for the edit screen. onActivityResult answers it by reloading the note from the
	 * store.
	 */
	final static int REQUEST_EDITNOTE = 10;
	
	/**
	 * When true at back press, the activity returns RESULT_OK with the note id.
	 */
	boolean unfavorited = false;
	
	/**
	 * Created in onCreate on the main thread, so every delayed runnable and timer runs on the UI
	 * thread.
	 */
	Handler uiHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.uiHandler = new Handler ();
		
		setContentView(R.layout.notedetails_activity);
		
		// When the base class could not set the content view, the activity stops here before any
		// view lookup.
		if (this.contentViewFailed) {
			return;
		}
		
		// The activity finishes when there are no extras or the note is not in the local store.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.noteId = extras.getString("com.brinotro.xdd.yuan.noteid");
			this.showKeyboardOnStart = extras.getBoolean("com.brinotro.xdddev.note_details.show_keyboard", false);
			this.showLatestComment = extras.getBoolean("com.brinotro.xdddev.note_details.show_latest", false);

			this.note = loadNote();
			if (this.note == null) {
				this.finish();
				return;
			}
		}
		else {
			this.finish();
			return;
		}
		
		// The keyboard is shown at start only when it was requested and comments are enabled.
		// ADJUST_RESIZE is always added so the window shrinks above the keyboard.
		int sim = 0;

		if (this.showKeyboardOnStart && note.isCommentEnabled) {
			sim |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		}
		else {
			sim |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}
		this.getWindow().setSoftInputMode(sim | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.ownNote = this.note.senderId.equals (AccountDao.getCurrentUserId());

		this.initialized = true;

		pendingTitle = getString(R.string.note_detail_title);

		titleBar = (TitleActionBar) findViewById(R.id.title_bar);
		titleBar.setActionListener(this);
		titleBar.configure(3, title,
				titlePicId, pendingTitle, 0, null, -1);

		commentListView = (ListView) findViewById(R.id.lv_notedetails);

		// Inflated with the list as parent but not attached, so the list's layout params apply. As
		// a header it takes position 0, which shifts every comment row by getHeaderViewsCount.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.notedetails_activity_header, commentListView, false);
		headerItem = (NoteItemView) headerView.findViewById(R.id.note_detail_header_item);
		
		headerItem.setCommentClickListener(new NoteItemRefreshListener(this));
		
		headerItem.setNoteListener(new NoteItemActionListener(this));

		commentListView.addHeaderView(headerView);

		commentAdapter = new CommentAdapter(this, ownNote);
		commentListView.setAdapter(commentAdapter);
		
		commentListView.setLongClickable(true);
		// Long presses on the list now reach onCreateContextMenu and onContextItemSelected.
		registerForContextMenu (commentListView);

		// Touching the list closes an open emotion panel and brings the keyboard back. Returning
		// false lets the list still scroll.
		commentListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emotionPanel.isVisible() == View.VISIBLE) {
					emotionPanel.hide();
					getDialogContext();
				}
				
				return false;
			}
		});

		replyTextContainer = findViewById(R.id.reply_bar_text_container);
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.reply_bar_expression_container);
		emotionPanel = new ExpressionPanel(NoteDetailsActivity.this, panel, 1);

		emotionButton = (Button) findViewById(R.id.reply_bar_button_emotion);
		// Toggles the panel. When it is hidden, this hides the keyboard, shows the panel and jumps
		// to the last row. When it is shown, this brings the keyboard back and hides the panel.
		emotionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emotionPanel.isVisible() != View.VISIBLE) {
					hideKeyboardAndEmotion();
					commentListView.setSelection(commentListView.getCount() - 1);
				}
				else {
					getDialogContext();
					emotionPanel.hide();
				}
			}
		});

		replyEditor = (EditText) findViewById(R.id.reply_bar_text_editor);
		
		// Returns false so the editor still gets the touch for cursor placement and focus.
		replyEditor.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scheduleScrollToBottom();
				return false;
			}
		});
				
		replyEditor.addTextChangedListener (new EmotionTextWatcher (replyEditor, new LineCountWatcher ()));
		
	    replyEditor.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            if (emotionPanel.isVisible() == View.VISIBLE) {
	            	emotionPanel.hide();
	            }
	        }
	    });	
	    
	    replyEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				scheduleScrollToBottom();
			}
		});

		sendButton = (TextView) findViewById(R.id.reply_bar_button_send);
		// A note that is still a draft is reloaded first. Nothing is sent unless it is now
		// published.
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ensureNoteNotDraft()) {
					sendTextComment();
				}
			}
		});

		commentReplyContainer = findViewById(R.id.comment_reply_container);
		commentReplyUserName = (TextView) findViewById(R.id.comment_reply_user_name);
		commentCloseButton = findViewById(R.id.comment_close);
		// Clears the reply target both on screen and in replyToUserId.
		commentCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentReplyContainer.setVisibility(8);
				replyToUserId = null;
			}
		});
		replyToUserId = null;
		commentReplyContainer.setVisibility(8);
		commentInputContainer = findViewById(R.id.comment_input_container);
		// With comments disabled, the whole input bar and the reply label are hidden.
		commentInputContainer.setVisibility(note.isCommentEnabled ? View.VISIBLE : View.GONE);
		commentReplyUserName.setVisibility(note.isCommentEnabled ? View.VISIBLE : View.GONE);

		switchModeButton = (Button) findViewById(R.id.reply_bar_button_switch_text_voice);
		switchModeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textInputMode = !textInputMode;
				updateInputMode();
			}
		});
		
		recordButton = (Button) findViewById(R.id.reply_bar_button_record);
		
		// Press starts recording, and release, cancel or outside stops it. Both are skipped while
		// a preview player exists. Returning true consumes the whole gesture, so the button keeps
		// receiving events until ACTION_UP.
		recordButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (initialized) {
					final int action = event.getAction();
					final int code = action & MotionEvent.ACTION_MASK;
					
					if (code == MotionEvent.ACTION_DOWN) {
						if (player == null) {
							startRecording();
						}
					}
					else if (code == MotionEvent.ACTION_OUTSIDE || code == MotionEvent.ACTION_UP || code == MotionEvent.ACTION_CANCEL) {
						if (player == null) {
							stopRecording();
						}
					}
				}
				
				return true;
			}

		});
				
		switchModeButton.setVisibility (0);

		voiceRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);

		voiceRecordPanel = (RelativeLayout) findViewById(R.id.voice_record_rl);
		recordTimeText = (TextView) findViewById(R.id.voice_record_time_current);

		voicePlayPanel = (RelativeLayout) findViewById(R.id.voice_record_play_rl);
		playIcon = (ImageView) findViewById(R.id.voice_record_play_icon);
		rerecordButton = (Button) findViewById(R.id.voice_record_play_rerecord_button);
		sendVoiceButton = (Button) findViewById(R.id.voice_record_play_send_button);
		previewText = (TextView) findViewById(R.id.voice_record_play_preview);
		playTimeText = (TextView) findViewById(R.id.voice_record_play_time);

		// The record overlay is hidden until a recording starts.
		voiceRecordLayout.setVisibility(8);

		// swallow touches so they do not reach the views below the record overlay
		voiceRecordLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		playIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!initialized || recorder != null)
				{
					return;
				}
				
				// Stops and frees the player while it plays. Otherwise a new player is created
				// from the recorded file.
				if (voicePlayState == 2) {
					stopPlayback();
					voicePlayState = 1;
					playIcon.setImageResource(R.drawable.voice_play_active);
					previewText.setText(R.string.voice_play_preview);
				}
				else {
					playVoice();
				}
			}
		});

		sendVoiceButton.setOnClickListener(new ReplyClickListener(this));

		rerecordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the preview and hides the overlay. The next press records into a fresh
				// temp path.
				if (initialized) {
					stopPlayback();
					resetRecordUi();
				}
			}
		});
		
		// The header first shows the local copy. Only published notes are then fetched from the
		// server, with a progress dialog.
		headerItem.bind(note, this, this);
		if (!note.isDraft()) {
			this.fetchNote (false);
		}
		
		// Registered last, so a broadcast can only arrive after the note and views are set up.
		this.updateReceiver = new UpdateReceiver ();
		IntentFilter filter = new IntentFilter ();
		filter.addAction("com.brinotro.xdd.yuan.notesupdater");
		this.registerReceiver(this.updateReceiver, filter);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// If the editor is the input method's current target, the emotion panel is hidden so that
		// the panel and keyboard are not both open.
		if(((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).isActive(this.replyEditor) ){
			emotionPanel.hide();
		}
	}
	
	@Override
	public final AudioPlayerView getAudioPlayerView()
	{
		// Looked up on every call instead of being cached in a field.
		return (AudioPlayerView)findViewById (R.id.audio_player);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only playback is stopped here. A running recorder is released in onDestroy.
		stopPlayback();
	}
	
	@Override
	protected void onDestroy()
	{
		stopPlayback();
		releaseRecorder();
		
		if (this.updateReceiver != null) {
			this.unregisterReceiver(this.updateReceiver);
		}
		
		super.onDestroy();
	}
	
	 /**
	  * While the emotion panel is open, back only closes it. Otherwise the update broadcast and
	  * the result are prepared before the normal back handling.
	  */
	 @Override
     public void onBackPressed() {
         if (emotionPanel.isVisible() != View.VISIBLE) {
             if(noteUpdated) 
             {
                if (note != null) {
                    NotesUpdater.notifyNoteUpdated(NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id), NoteDetailsActivity.this);
                }
             }
             if (unfavorited) {
                 Intent data = new Intent ();
                 data.putExtra("com.brinotro.xdd.yuan.unfav.noteid", note.id);
                 setResult (RESULT_OK, data);
             }
             super.onBackPressed();
         } else
             emotionPanel.hide();
	 }
	 
	 /**
	  * Looks up the current noteId in NoteStore and converts a repost into a normal note. Returns
	  * null when the store has no such note, and callers then keep their old note.
	  */
	 final Note loadNote()
	 {
		 Note n = NoteStore.findById(this.noteId);
		 if (n != null) {
			 n = n.transRepostToNormalNote();
		 }
		 return n;
	 }
	 
	 /**
	  * Rebinds the header and fills the adapter from CommentDao. If the note reports more comments
	  * than are stored, the first comment is swapped for a load-more placeholder. For example,
	  * commentCount 25 with 20 stored removes one comment and adds the placeholder; with 20 of 20
	  * stored, any placeholder is removed.
	  */
	 final void refreshNoteAndComments()
	 {
		 headerItem.bind(note, this, this);
		 List<Comment> comments = CommentDao.getComments(note.id);
		 commentAdapter.setComments(comments);
		 if (note.commentCount > comments.size())
		 {
			 commentAdapter.removeFirstComment();
			 commentAdapter.addLoadMorePlaceholder(); // add placeholder
		 }
		 else
		 {
			 commentAdapter.removeLoadMorePlaceholder();
		 }
		 commentAdapter.notifyDataSetChanged();
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		// Enter inserts a newline into the reply editor and is reported as handled. All other keys
		// go to the base class.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			insertNewline(replyEditor);
		}
		else {
			handled = super.onKeyDown (keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only RESULT_OK from the edit screen matters. The edited note is reloaded from the store
		// and the header rebound.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_EDITNOTE:
					Note n = loadNote();
					if (n != null) {
						note = n;
						headerItem.bind(note, this, this);
					}
					break;
			}
		}
	}	

	@Override
	protected final boolean onPushReceived(PushNotification push)
	{
		boolean handled = false;

		// A push for this same note starts a silent refetch and is reported as handled. Other
		// pushes are left to the caller.
		if (push.noteId != null && push.noteId.length() > 0) {
			if (push.noteId.equals(noteId)) {
				fetchNote (true);
				handled = true;
			}
		}

		return handled;
	}
	
	@Override
	public final void onButtonClicked(int buttonIndex) {
		// The left title button behaves exactly like the back key.
		if (buttonIndex == TitleActionBar.ClickTarget.TARGET_LEFT) {
			onBackPressed();
		}
	}
	
	/**
	 * Maps a context-menu row to a Comment. Position 0 of a text-only note becomes a temporary
	 * Comment holding the note text, so copying works the same way. Other rows subtract the header
	 * count and clamp to [0, count-1]. With one header, position 3 gives index 2, and if the
	 * adapter holds 2 items it is clamped to 1. Menu info that is not an AdapterContextMenuInfo
	 * yields null.
	 */
	private Comment getCommentFromMenuItem (MenuItem item)
	{
		Comment comment = null;
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
			if ((info.position == 0) && (!note.hasVoice()) && (note.hasText()))
			{
				comment = new Comment();
				comment.text = note.text;
			}
			else
			{
				int commentIndex = info.position - commentListView.getHeaderViewsCount();
				if (commentIndex < 0) commentIndex = 0;
				else if (commentIndex >= commentAdapter.getCount()) commentIndex = commentAdapter.getCount() - 1;

				comment = commentAdapter.getComment(commentIndex);
			}
		}
		catch (ClassCastException ex) {
			comment = null;
		}
		return comment;
	}

	@Override
	public boolean onContextItemSelected (MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.note_detail_menu_comment_copy:
			{
				Comment comment = getCommentFromMenuItem (item);
				if (null != comment) {
					
					final String copyText = comment.text;
					
					try
					{
						// Uses the application context and the android.text ClipboardManager. Any
						// exception while copying only shows a failure toast.
						ClipboardManager clipboard = (ClipboardManager) XddApp.appContext.getSystemService (Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							clipboard.setText(copyText);
						}	
					}
					catch (Exception ex) {
						toaster.showResMessage(R.string.copy_to_clipboard_fail, Toast.LENGTH_SHORT);
					}
				}

			}
			break;
		case R.id.note_detail_menu_comment_delete:
			{
				Comment comment = getCommentFromMenuItem (item);
				if (null != comment) {
					
					// Comments without a creation time cannot be deleted. The menu item then does
					// nothing.
					if (null != comment.createAt) {
						deleteCommentTime = comment.createAt.getTimeInMillis();
						// The handle goes to addTask like the fetch and send tasks. On success the
						// list is rebuilt from CommentDao before the toast is shown.
						addTask (TaskRunner.run (new BackgroundTask () {
							@Override
							public void execute () throws Exception
							{
								new NoteDeleteTask (NoteDetailsActivity.this).execute ();
							}
						}, new TaskRunner.Callback () {
							@Override
							public void onTaskSuccess ()
							{
								refreshNoteAndComments();
								toaster.showResMessage(R.string.comment_delete_success, Toast.LENGTH_SHORT);
							}
							@Override
							public void onTaskFailure (Throwable e)
							{
								toaster.showResMessage(R.string.comment_delete_fail, Toast.LENGTH_SHORT);
							} } ));
	
					}
				}

			}
			break;
		// Items this screen does not own are passed to the base class.
		default: return super.onContextItemSelected (item);
		}
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		final int id = view.getId();
		// Only the comment list gets these entries.
		if (id != R.id.lv_notedetails) {
			return;
		}

		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		if (info != null)
		{
			// The header row offers copy only for a note with text and no voice.
			if (info.position == 0)
			{
				if ((!note.hasVoice()) && (note.hasText()))
					menu.add(0, R.id.note_detail_menu_comment_copy, 0, R.string.note_detail_comment_copy_text);
			}
			else
			{
				int commentIndex = info.position - commentListView.getHeaderViewsCount();
				if (commentIndex < 0) commentIndex = 0;
				else if (commentIndex >= commentAdapter.getCount()) commentIndex = commentAdapter.getCount() - 1;
	
				Comment c = commentAdapter.getComment(commentIndex);
				if (c != null)
				{
					// Comment rows with no user id get no menu. Only type 0 comments can be
					// copied, and delete is offered only when the current profile allows it for
					// this note and comment.
					if ((c.userId != null) && (c.userId.length() > 0))
					{
						if (c.type == 0)
						{
							menu.add(0, R.id.note_detail_menu_comment_copy, 0, R.string.note_detail_comment_copy_text);
						}
	
						Profile currentProfile = ProfileStore.getCurrentProfile();
						boolean hasOption = (currentProfile != null) && currentProfile.canDeleteComment(note, c);
						if (hasOption)
						{
							menu.add(0, R.id.note_detail_menu_comment_delete, 0, R.string.note_detail_comment_delete);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Makes the comment at this adapter index the reply target. Disabled comments clear the
	 * target, and comments that cannot be replied to reset the adapter's expanded row.
	 */
	public final void selectComment(int commentIndex)
	{
		if (!this.note.isCommentEnabled) {
			commentReplyContainer.setVisibility(8);
			replyToUserId = null;
			return;
		}

		Comment comment = commentAdapter.getComment(commentIndex);
		
		if (comment == null || !comment.canReply()) {
			commentAdapter.resetExpandedPosition();
			return;
		}

		// The target id is stored before the user lookup. When the user is not found, the method
		// returns with the id set but the reply label still hidden.
		replyToUserId = comment.userId;
		User user = UserDao.getUser(comment.userId);
		if (user == null) {
			return;
		}
		
		EmotionHelper.setEmoticonText(commentReplyUserName, getString(R.string.comment_reply_user_name_format, user.getMemoName()));
		commentReplyContainer.setVisibility(0);

		// In text mode the editor takes focus and the keyboard is requested. In voice mode the
		// keyboard is hidden. Both modes then schedule a scroll.
		if (!textInputMode) {
			this.replyPending = true;
			this.replyEditor.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(replyEditor, InputMethodManager.SHOW_IMPLICIT);
			}
			
			scheduleReplyLayout();
		}
		else {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View v = getWindow().getDecorView();
				if (v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				scheduleReplyLayout();
			}
			catch (NullPointerException ex) {
				ErrorReporter.reportThrowable(ex);
			}
		}
	}

	/**
	 * Posted with a 500 ms delay, so the jump to the end happens after layout changes from the
	 * triggering touch or focus change have had time to apply.
	 */
	final void scheduleScrollToBottom()
	{
		uiHandler.postDelayed(new Runnable() {
			@Override public void run() {
				commentListView.setSelection(commentListView.getCount());
			}
		}, 500);
	}
	
	/**
	 * Same 500 ms delayed jump, but only when the list stacks its rows from the bottom.
	 */
	private void scheduleReplyLayout()
	{
		uiHandler.postDelayed(new Runnable() {
			public void run()
			{
				if (commentListView != null && commentListView.isStackFromBottom())
				{
					commentListView.setSelection(commentListView.getCount());
				}
			}
		}, 500);
	}

	/**
	 * Asks the server about a set that holds only the current note id.
	 */
	void fetchNoteUpdates() throws Exception {
		Set<String> ids = new HashSet<>();
		ids.add(noteId);
		new NoteBatchRequest(ids, true, false).execute();
	}

	void playVoice() {
		// Any earlier player is reset and released first, so only one player exists at a time.
		Uri uri = Uri.parse(voiceFilePath);
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		// MediaPlayer.create returns null when the file cannot be opened or prepared. That case
		// falls through to the failure toast.
		player = MediaPlayer.create(this, uri);
		if (player != null) {
			player.setOnErrorListener(this);
			player.setOnCompletionListener(this);
			player.start();
			voicePlayState = 2;
			playIcon.setImageResource(R.drawable.voice_pause_active);
			previewText.setText(R.string.voice_play_pause);
			if (playTimer != null) {
				uiHandler.removeCallbacks(playTimer);
				playTimer = null;
			}
			// Every second this shows the elapsed seconds, for example 4500 ms becomes 4. Once
			// playback is over it sets the state to 1 and shows the full recorded length again.
			playTimer = new Runnable() {
				@Override
				public void run() {
					if (player != null && player.isPlaying()) {
						playTimeText.setText(StringUtils.formatDuration(player.getCurrentPosition() / 1000));
						uiHandler.postDelayed(this, 1000);
					}
					else {
						voicePlayState = 1;
						playTimer = null;
						playTimeText.setText(StringUtils.formatDuration(recordSeconds));
					}
				}
			};
			uiHandler.post(playTimer);
		}
		else {
			toaster.showResMessage(R.string.voice_play_fail, Toast.LENGTH_LONG);
		}
	}

	// textInputMode set means the voice recorder is shown instead of the text editor
	void updateInputMode() {
		// Voice mode hides the emoticon panel, the text editor and the keyboard. Text mode
		// restores the editor and focuses it.
		if (textInputMode) {
			emotionPanel.hide();
			replyTextContainer.setVisibility(8);
			switchModeButton.setBackgroundResource(R.drawable.reply_bar_ic_text_selector);
			recordButton.setVisibility(0);
			setRecordingUi(false);
			InputMethodManager imm = (InputMethodManager) replyEditor.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(replyEditor.getWindowToken(), 0);
			}
		}
		else {
			switchModeButton.setBackgroundResource(R.drawable.reply_bar_ic_voice_selector);
			recordButton.setVisibility(8);
			replyTextContainer.setVisibility(0);
			replyEditor.requestFocus();
		}
	}

	void startRecording() {
		// Recording needs mounted external storage. Without it only a toast is shown.
		if (!StoragePaths.isSdCardMounted()) {
			toaster.showResMessage(R.string.voice_record_no_sd, Toast.LENGTH_LONG);
		}
		else {
			File file = new File(AudioFileCache.getInstance().newTempFilePath());
			// A leftover file at the new temp path is removed so the recorder starts with an empty
			// file.
			if (file.exists()) {
				file.delete();
			}
			try {
				voiceFilePath = file.getAbsolutePath();
				if (recorder == null) {
					recorder = new MediaRecorder();
				}
				// The MediaRecorder setters must run in this order: source, format, encoder and
				// output, then prepare, then start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(file.getAbsolutePath());
				// Limits are 120500 ms, just over two minutes, and 2097152 bytes, which is 2 MiB.
				// Reaching either makes onInfo stop the recording.
				recorder.setMaxDuration(120500);
				recorder.setMaxFileSize(2097152L);
				recorder.setOnInfoListener(this);
				recorder.prepare();
				recorder.start();
				setRecordingUi(true);
				voiceRecordLayout.setVisibility(0);
				voicePlayPanel.setVisibility(8);
				voiceRecordPanel.setVisibility(0);
				// The count restarts at 0 and the first tick comes after one second. A press
				// shorter than that leaves 0, which stopRecording treats as too short.
				recordSeconds = 0;
				updateRecordTime();
				if (recordTimer != null) {
					uiHandler.removeCallbacks(recordTimer);
					recordTimer = null;
				}
				recordTimer = new Runnable() {
					@Override
					public void run() {
						recordSeconds++;
						updateRecordTime();
						uiHandler.postDelayed(this, 1000);
					}
				};
				uiHandler.postDelayed(recordTimer, 1000L);
			}
			catch (IOException | RuntimeException e) {
				toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
				releaseRecorder();
				resetRecordUi();
			}
			catch (Exception e) {
				toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
				releaseRecorder();
				resetRecordUi();
			}
		}
	}

	// a draft note is reloaded; comments can only be sent once it has been published
	boolean ensureNoteNotDraft() {
		// Returns false when the reloaded note is missing or is still a draft.
		if (note.isDraft()) {
			Note n = loadNote();
			if (n == null) {
				return false;
			}
			note = n;
			if (note.isDraft()) {
				return false;
			}
		}
		return true;
	}

	void sendTextComment() {
		String text = replyEditor.getText().toString();
		// Blank or whitespace-only text is not sent and shows a hint instead.
		if (text != null && text.length() > 0 && text.trim().length() > 0) {
			// Only the first tap proceeds while sendingComment is true, so repeated taps cannot
			// start two sends.
			synchronized (sendLock) {
				if (sendingComment) {
					return;
				}
				sendingComment = true;
			}
			((InputMethodManager) replyEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(replyEditor.getWindowToken(), 0);
			// Type 0 is also the comment type that the context menu allows to be copied.
			sendComment(0);
		}
		else {
			toaster.showResMessage(R.string.note_detail_tip_input_char, Toast.LENGTH_SHORT);
		}
	}

	private void fetchNote(final boolean silent) {
		// NoteRequestCallback hides the dialog that a non-silent fetch shows.
		TaskRunner.TaskHandle th = TaskRunner.run (new NoteLoadTask(this), new NoteRequestCallback(this, silent));
		
		addTask (th);
		
		if (!silent) {
			showTaskDialog (R.string.note_detail_update_note, th, true);
		}
		
	}
	
	void sendComment(final int type) {
		// The text is read from the editor when the task runs. CommentSendCallback unlocks sending
		// and hides the dialog on every outcome.
		TaskRunner.TaskHandle th = TaskRunner.run (new CommentSendTask(this, type), new CommentSendCallback(this));
		
		addTask (th);
		showTaskDialog (R.string.processing_send, th, true);
		
	}

	@Override
	public final void onExpressionSelected(final String expression, final int type) 
	{
		StringBuffer sb = new StringBuffer(replyEditor.getText().toString());
		
		final int len = sb.length();
		if (expression != null && expression.length() > 0)
		{
			final int exprLen;
			String exprToAppend;

			// type 5 carries a hexadecimal code point after a two character prefix
			if (type == 5)
			{
				// The text after the first two characters is parsed as a hexadecimal code point. A
				// code point above 0xFFFF becomes a surrogate pair, so exprLen is 2.
				int blockNumber = Integer.parseInt (expression.substring(2, expression.length()), 16);
				
				exprToAppend = new String (new int[] {blockNumber}, 0, 1);
				exprLen = exprToAppend.length();
			}
			else
			{
				exprLen = expression.length();
				exprToAppend = expression;
			}
			
			// An insertion that would pass 1700 characters is dropped without notice. For example,
			// 1699 existing plus 2 new makes 1701, so nothing is inserted.
			if ((len + exprLen) <= 1700) 
			{
				final int at = replyEditor.getSelectionEnd();
				sb.insert(at, exprToAppend);
				// setText moves the cursor, so it is put back right after the inserted text.
				replyEditor.setText(sb);
				// Set the cursor at the correct position
				final int newc = at + exprLen;
				replyEditor.setSelection(newc);
			}
		}
	}
	
	/**
	 * Asks for the keyboard on the reply editor and then schedules the scroll to the end.
	 */
	public final void getDialogContext()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(replyEditor, InputMethodManager.SHOW_IMPLICIT);
		}
		scheduleScrollToBottom();
	}
	
	@Override
	public final void onPanelToggled(final boolean showPanel) 
	{
		// The showPanel flag is ignored. The panel is always hidden and the keyboard requested.
		emotionPanel.hide();
		getDialogContext();
	}
	
	/**
	 * Hides the keyboard and then shows the emotion panel. A NullPointerException is reported
	 * instead of being thrown.
	 */
	public final void hideKeyboardAndEmotion(){
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = getWindow().getDecorView();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			emotionPanel.show();

		}catch(NullPointerException ex){
			ErrorReporter.reportThrowable(ex);
		}
	}

	final void updateRecordTime()
	{
		recordTimeText.setText(StringUtils.formatDuration(recordSeconds));
	}
	
	final void resetRecordUi()
	{
		setRecordingUi (false);
		voiceRecordLayout.setVisibility(8);
	}
	
	/**
	 * Switches the record button between its pressed look, with the release prompt, and its normal
	 * look.
	 */
	private void setRecordingUi (final boolean pressed) {
		if (pressed)
		{
			recordButton.setText (R.string.voice_record_release);
			recordButton.setTextColor(getResources().getColor(R.color.white));
			recordButton.setBackgroundResource(R.drawable.reply_bar_button_record_pressed);
		}
		else
		{
			recordButton.setText (R.string.voice_record_record);
			recordButton.setTextColor(getResources().getColor(R.color.common_theme_color));
			recordButton.setBackgroundResource(R.drawable.reply_bar_button_record_normal);
		}
	}

	/**
	 * Does nothing when no player exists. The label is reset to the recorded length only if a play
	 * timer was still pending, and voicePlayState is left for the caller to set.
	 */
	final void stopPlayback() {
		if (player != null)
		{
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
			if (playTimer != null)
			{
				uiHandler.removeCallbacks(playTimer);
				playTimer = null;
				playTimeText.setText(StringUtils.formatDuration(recordSeconds));
			}
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the recorder is already null, so onDestroy and the error paths can call it
	 * more than once. The record timer is cancelled together with the recorder.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;

			if (recordTimer != null)
			{
				uiHandler.removeCallbacks (recordTimer);
				recordTimer = null;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the icon and label are reset here. The play timer's next tick sees the stopped
		// player and resets voicePlayState.
		if (playIcon != null && previewText != null)
		{
			playIcon.setImageResource(R.drawable.voice_play_active);
			previewText.setText(R.string.voice_play_preview);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("onError", "onError!!!!!!!!!");
		// Returning false makes MediaPlayer go on to call onCompletion, which resets the play
		// icon.
		return false;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{
		if (mr != null)
		{
			// Stops the recording when either the duration limit or the size limit set in
			// startRecording is reached.
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
			{
				if (recorder != null) {
					stopRecording();
				}
			}
		}
	}

	final void stopRecording() {
		if (recorder != null) {
			try {
				// stop runs before release. A failed stop shows an error, releases the recorder
				// and hides the record overlay.
				recorder.stop();
				releaseRecorder();

				setRecordingUi (false);

				// Holding for 2.5 seconds gives recordSeconds 2 and shows the preview panel with 2
				// seconds. Releasing before the first tick leaves 0, so the overlay is simply
				// hidden.
				if (recordSeconds <= 0) {
					// too short
					voicePlayState = 1;
					voiceRecordLayout.setVisibility(8);
				} else {
					voiceRecordPanel.setVisibility(8);
					voicePlayPanel.setVisibility(0);

					playTimeText.setText(StringUtils.formatDuration(recordSeconds));
					previewText.setText(R.string.voice_play_preview);
					playIcon.setImageResource(R.drawable.voice_play_active);
				}

			} catch (RuntimeException exception) {
				toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
				exception.printStackTrace();
				releaseRecorder();
				resetRecordUi();
			}
		}
	}

	@Override
	public final void onItemsChosen(List<String> paths) {
	}
	
	public final void loadMoreComments()
	{	
		// Set before the request starts and cleared on every outcome, including when there is
		// nothing to page from.
		loadingMore = true;
		
		// The creation time of the earliest loaded comment is the paging cursor. A value of 0
		// means no comment is loaded, so no request is sent.
		long forTime = this.commentAdapter.getFirstCommentTime(); // pagination time
		
		if (forTime != 0) {
			final NoteCommentRequest req = new NoteCommentRequest(noteId, forTime, (byte) 0);
			// This handle is not passed to addTask. On success the list is rebuilt from
			// CommentDao, which holds the older page.
			TaskRunner.run (req, new TaskRunner.Callback() {

				@Override
				public void onTaskFailure (Throwable err)
				{
					loadingMore = false;
				}

				@Override
				public void onTaskSuccess ()
				{
					loadingMore = false;
					refreshNoteAndComments();
				}});
		} else {
			loadingMore = false;
		}
	}
	
	/**
	 * Reports whether a load-more request is still running.
	 */
	public final boolean isLoadingMore()
	{
		return this.loadingMore;
	}
	
}
