/*
 * Plays one video full screen on a SurfaceView with a MediaPlayer. onCreate reads the video and
 * preview addresses from the intent extras. onResume registers for surface callbacks, and
 * surfaceCreated either starts playback or shows the preview and play button. playVideo resolves a
 * playable path, either directly or from VideoCache, or else starts a download task. It then
 * prepares the player asynchronously, and onPrepared starts it. The integer playState is shared by
 * the playback helpers, listeners and gesture handlers, and the player is released on pause,
 * destroy, surface loss, completion and errors.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ApiRequest;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.VideoPlayRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;

public class StreamingMediaPlayActivity extends BaseActivity
		implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback {
	
	/**
	 * Holds a single constant; startPlayback switches on it, so any added constant plays nothing
	 * until it gets its own case there.
	 */
	enum MediaSource {
		LOCAL_DATA
	}
	
	MediaSource sourceType = MediaSource.LOCAL_DATA;
	private SurfaceView videoSurface;
	private ImageView previewPic;
	private ImageView playButton;
	MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private int videoHeight;
	private int videoWidth;
	// -1 error, 0 idle, 1 preparing, 2 playing, 3 paused
	int playState = 0;
	String videoUrl;
	final VideoCache videoCache = VideoCache.getInstance();
	/**
	 * Set by onLongPress to whether the long press actually paused playback;
	 * clearPausedByLongPress clears it.
	 */
	boolean pausedByLongPress = false;
	
	private String videoPicUrl;
	/**
	 * Read from the intent extras; surfaceCreated uses it to choose between starting playback and
	 * only showing the controls.
	 */
	private boolean playImmediately;
	/**
	 * When true, videoUrl is used directly as the file path. It also changes how the preview is
	 * loaded, skips cache deletion on errors and disables the long-press menu.
	 */
	private boolean useLocalFile;
	/**
	 * Set in onPrepared and cleared by resetState, so onVideoSizeChanged only resumes playback
	 * once the current player has been prepared.
	 */
	private boolean prepared = false;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Starts the player only when isPlayerActive is true (playState is not -1, 0 or 1) and it is
	 * not already playing. An IllegalStateException is logged and leaves playState unchanged.
	 */
	static void startIfPrepared(StreamingMediaPlayActivity activity) {
		if (activity.isPlayerActive() && !activity.mediaPlayer.isPlaying()) {
			try {
				activity.mediaPlayer.start();
				activity.playState = 2;
			} catch (IllegalStateException e) {
				Logger.error("start error: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Narrower than startIfPrepared: it acts only from the paused state 3.
	 */
	static void resumeIfPaused(StreamingMediaPlayActivity activity) {
		if (activity.playState == 3 && activity.mediaPlayer != null
				&& !activity.mediaPlayer.isPlaying()) {
			try {
				activity.mediaPlayer.start();
				activity.playState = 2;
			} catch (IllegalStateException e) {
				Logger.error("resume error: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Clears the long-press flag and returns false in every case.
	 */
	static boolean clearPausedByLongPress(StreamingMediaPlayActivity activity) {
		activity.pausedByLongPress = false;
		return false;
	}
	
	/**
	 * Runs the save task with its callback, registers the handle through addTask so it is tracked
	 * with the activity, and shows a task dialog titled video_saving.
	 */
	static void saveVideo(StreamingMediaPlayActivity activity) {
		TaskRunner.TaskHandle task = TaskRunner.run(new MediaFileSaveTask(
				activity), new VideoSaveCallback(activity));
		activity.addTask(task);
		activity.showTaskDialog(R.string.video_saving, task, true);
	}
	
	/**
	 * Passing false downloads without playing afterwards, and the dialog title becomes
	 * video_downloading.
	 */
	static void downloadVideo(StreamingMediaPlayActivity activity) {
		activity.showProgressDialog(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.streaming_media_activity);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			videoUrl = bundle
					.getString("com.brinotro.xdddev.streaming_activity.video_url");
			videoPicUrl = bundle
					.getString("com.brinotro.xdddev.streaming_activity.video_pic_url");
			playImmediately = bundle
					.getBoolean(
							"com.brinotro.xdddev.streaming_activity.play_immediately",
							false);
			useLocalFile = bundle
					.getBoolean(
							"com.brinotro.xdddev.streaming_activity.use_local_file",
							false);
			Logger.debug(videoUrl);
		}
		
		// A missing or empty URL finishes the activity and skips the rest of the view setup.
		if (videoUrl == null || videoUrl.length() <= 0) {
			finish();
		} else {
			gestureDetector = new GestureDetector(this);
			
			playButton = (ImageView) findViewById(R.id.playButton);
			playButton.setOnClickListener(new StreamingMediaPlayClickListener(this));
			
			previewPic = (ImageView) findViewById(R.id.preview_pic);
			
			// For a local file, the preview path is computed from videoUrl at MEDIUM size,
			// replacing any preview extra, and only when the SDK check passes. For remote video,
			// the extra's preview address is shown at ORIGINAL size.
			if (useLocalFile) {
				if (AppInfo.isSdkAtLeast10Compat()) {
					videoPicUrl = ImageFileCache.getInstance().getCachePath(videoUrl, ImageRequest.ImageSize.MEDIUM);
					ImageLoader.displayImage(ImageFileCache.getInstance(), videoPicUrl, ImageRequest.ImageSize.MEDIUM, previewPic, this);
				}
			} else {
				ImageLoader.displayImage(ImageFileCache.getInstance(), videoPicUrl, ImageRequest.ImageSize.ORIGINAL, previewPic, this);
			}
			videoSurface = (SurfaceView) findViewById(R.id.surface);
			sourceType = MediaSource.LOCAL_DATA;
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The surface callback is registered on every resume; playback then starts from
		// surfaceCreated instead of from here.
		setupSurface();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Leaves no player behind, so isPlayerActive is false until playVideo builds a new one.
		releasePlayer();
		resetState();
		showPlayButton();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releasePlayer();
		if (surfaceHolder != null) {
			surfaceHolder = null;
		}
		resetState();
	}
	
	private void setupSurface() {
		surfaceHolder = videoSurface.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer type is the surface type older Android versions need for MediaPlayer video
		// output.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, whose callbacks are this activity's
		// OnGestureListener methods below.
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Surface and state errors release the player. Playback errors on remote video delete the
	 * cached file, so the next playVideo finds no path and downloads again. Any other errorType
	 * does nothing.
	 */
	private void handleError(int errorType) {
		if (errorType == ErrorType.ERROR_SURFACE || errorType == ErrorType.ERROR_STATE) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			toaster.showResMessage(R.string.common_play_fail, Toast.LENGTH_LONG);
		} else if (errorType == ErrorType.ERROR_PLAYBACK) {
			if (!useLocalFile) {
				videoCache.deleteFile(videoUrl);
			}
			toaster.showResMessage(R.string.common_play_fail, Toast.LENGTH_LONG);
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// play
	// /////////////////////////////////////////////////////////////////////////
	final void startPlayback() {
		switch (sourceType) {
		case LOCAL_DATA:
			playVideo();
			break;
		}
	}
	
	final void playVideo() {
		Logger.debug("playVideo mtype :" + sourceType);
		
		// Clears prepared and the stored size first, so values left from an earlier player cannot
		// trigger resumePlayback.
		resetState();
		
		try {
			String videoPath;
			// For remote video a missing cache entry starts a download with playVideoOnSuccess
			// true, and this call returns without creating a player.
			if (useLocalFile) {
				videoPath = this.videoUrl;
			} else {
				videoPath = videoCache.findFilePath(this.videoUrl);
				if (videoPath == null) {
					showProgressDialog(true);
					return;
				}
			}
			
			mediaPlayer = new MediaPlayer();
			if (videoPath != null && videoPath.length() > 0) {
				// playState becomes 1 before setDataSource, so an onError during preparation takes
				// the case 1 branch.
				playState = 1;
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setDisplay(surfaceHolder);
				
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Returns at once; playback continues in onPrepared and onVideoSizeChanged.
				mediaPlayer.prepareAsync();
			}
		} catch (IllegalStateException e) {
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			handleError(ErrorType.ERROR_STATE);
		} catch (Exception e) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			Logger.warn("mtype :" + sourceType);
			Logger.error("error: " + e.getMessage(), e);
			handleError(ErrorType.ERROR_PLAYBACK);
		}
	}
	
	/**
	 * Returns true only when a pause actually happened; onSingleTapUp relies on that to choose
	 * between showing the play button and finishing.
	 */
	private boolean pauseIfPlaying() {
		boolean res = false;
		if (isPlayerActive() && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.pause();
				playState = 3;
				res = true;
			} catch (IllegalStateException e) {
				Logger.error("pause error: " + e.getMessage(), e);
			}
		}
		return res;
	}
	
	/**
	 * Example: during preparation playState is 1, so this returns false and a single tap then
	 * finishes the activity instead of pausing.
	 */
	final boolean isPlayerActive() {
		int state = playState;
		return mediaPlayer != null && state != -1 && state != 0 && state != 1;
	}
	
	private void releasePlayer() {
		if (mediaPlayer != null) {
			try {
				// reset can throw in some player states; the exception is swallowed so release and
				// nulling still run.
				mediaPlayer.reset();
			} catch (IllegalStateException ex) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void resetState() {
		videoHeight = 0;
		videoWidth = 0;
		prepared = false;
	}
	
	/**
	 * Trace: after prepareAsync, playState is 1, and onPrepared calls this, which starts the
	 * player and sets playState to 2. A later onVideoSizeChanged with prepared true calls it
	 * again, but playState 2 skips the start. State -1 returns without starting.
	 */
	final void resumePlayback() {
		
		try {
			
			if ((playState != 2) && mediaPlayer != null) {
				switch (playState) {
				case -1:
					return;
				}
				if (!mediaPlayer.isPlaying()) {
					hideControls();
					mediaPlayer.start();
					playState = 2;
				}
			}
		} catch (IllegalStateException e) {
			handleError(ErrorType.ERROR_STATE);
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Media UI
	// /////////////////////////////////////////////////////////////////////////
	private void showControls() {
		playButton.setVisibility(View.VISIBLE);
		previewPic.setVisibility(View.VISIBLE);
	}
	
	private void showPlayButton() {
		playButton.setVisibility(View.VISIBLE);
		previewPic.setVisibility(View.GONE);
	}
	
	final void hideControls() {
		playButton.setVisibility(View.GONE);
		previewPic.setVisibility(View.GONE);
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Media Dialog
	// /////////////////////////////////////////////////////////////////////////
	
	private void showProgressDialog(boolean playVideoOnSuccess) {
		// Downloads through VideoPlayRequest, reporting progress to ProgressCallback.
		// VoicePlayCallback receives the playVideoOnSuccess flag, which also picks the dialog
		// title.
		TaskRunner.TaskHandle task = TaskRunner.run(new VideoPlayRequest(videoUrl,
				new ProgressCallback()), new VoicePlayCallback(this,
				playVideoOnSuccess));
		addTask(task);
		showVideoProgressDialog(playVideoOnSuccess ? R.string.video_loading : R.string.video_downloading, task);
	}
	
	private final class ProgressCallback implements
			ApiRequest.ProgressListener {

		@Override
		public final void onProgress(int progress) {
			// Progress is pushed to the dialog only while the activity is resumed.
			if (isActivityResumed()) {
				updateProgress(progress);
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 8 is the long-press options dialog. Its items come from R.array.video_dialog and go
		// to OptionSelectClickListener, and cancel goes to ReleaseDismissClickListener.
		case 8:
			dialog = new AlertDialog.Builder(this).setItems(R.array.video_dialog,
					new OptionSelectClickListener(this)).setNegativeButton(
					R.string.common_cancel,
					new ReleaseDismissClickListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// MediaPlayer.OnBufferingUpdateListener
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.debug("onBufferingUpdate percent:" + percent);
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// MediaPlayer.OnCompletionListener
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.debug("onCompletion called");
		// Returns to idle and drops the player, so the next play builds a new one through
		// playVideo.
		playState = 0;
		releasePlayer();
		showControls();
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// MediaPlayer.OnVideoSizeChangedListener
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mp != null) {
			videoWidth = width;
			videoHeight = height;
			
			Logger.debug("onVideoSizeChanged mVideoHeight:" + videoHeight + " mVideoWidth:" + videoWidth);
			
			// A zero width or height skips resizing. computeFitSize writes the fitted width and
			// height into fitSize. After this block videoWidth and videoHeight hold the displayed
			// size, not the source size.
			if (videoHeight > 0 && videoWidth > 0) {
				
				int[] fitSize = new int[2];
				ImageUtils.computeFitSize(videoWidth, videoHeight, fitSize);
				RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
				surfaceParams.width = fitSize[0];
				surfaceParams.height = fitSize[1];
				videoSurface.setLayoutParams(surfaceParams);
				videoWidth = surfaceParams.width;
				videoHeight = surfaceParams.height;
				
				// Falls back to the view's own holder when surfaceDestroyed has cleared the field.
				if (surfaceHolder == null) {
					surfaceHolder = videoSurface.getHolder();
				}
				if (surfaceHolder == null) {
					setupSurface();
					handleError(ErrorType.ERROR_SURFACE);
					return;
				}
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
			if (prepared) {
				resumePlayback();
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// MediaPlayer.OnPreparedListener
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.debug("onPrepared called");
		hideControls();
		prepared = true;
		// prepared was just set, so resumePlayback is always called here.
		if (prepared) {
			resumePlayback();
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// MediaPlayer.OnErrorListener
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * 错误处理需要看下 有些错误返回false 有些true
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.debug("media player onError called what " + what);
		ErrorReporter.reportError("[UM_ERROR]: ", "VIDEO_PLAY_FAILED "
				+ sourceType.toString() + "what: " + what + ", extra: " + extra);
		
		// A failure while preparing (state 1) is reported as a playback error and returns true. In
		// any other state the player is released and the state reset, and false is returned.
		boolean ret = true;
		switch (playState) {
		case 1:
			playState = -1;
			handleError(ErrorType.ERROR_PLAYBACK);
			break;
		default:
			playState = -1;
			toaster.showResMessage(R.string.common_play_fail, Toast.LENGTH_LONG);
			releasePlayer();
			resetState();
			ret = false;
		}
		return ret;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// MediaPlayer.OnInfoListener
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * 用于处理播放过程中的某些消息
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.debug("media player onInfo called what " + what);
		
		// No info codes are handled; false is returned for every one.
		boolean ret = false;
		
		return ret;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// GestureDetector.OnGestureListener
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap while playing pauses and shows the play button; in any other state the activity
		// finishes.
		boolean res = pauseIfPlaying();
		if (res) {
			showPlayButton();
		} else {
			finish();
		}
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		// Long press does nothing for local files. Otherwise it pauses, remembers whether it did,
		// and shows dialog 8, swallowing exceptions from showDialog.
		if (useLocalFile) {
			return;
		}
		if (isActivityResumed()) {
			pausedByLongPress = pauseIfPlaying();
			try {
				this.showDialog(8);
			} catch (Exception ex) {
				// XXX handle error
			}
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// SurfaceHolder.Callback
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		Logger.debug("surfaceCreated called mtype：" + sourceType);
		
		// Keeps the new holder so playVideo can attach the player to it with setDisplay.
		this.surfaceHolder = holder;
		
		if (playImmediately) {
			startPlayback();
		} else {
			showControls();
		}
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.debug("surfaceChanged called width" + width + "height" + height);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug("surfaceDestroyed  called");
		// Clearing the holder and player means the next surfaceCreated starts from a fresh state.
		this.surfaceHolder = null;
		releasePlayer();
		resetState();
	}
	
	/**
	 * Integer codes passed to handleError; values returns a copy, so callers cannot alter VALUES.
	 */
	static final class ErrorType {
		
		protected ErrorType() {
		}
		
		public static final int ERROR_STATE = 1;
		public static final int ERROR_PLAYBACK = 2;
		public static final int ERROR_SURFACE = 3;
		
		private static final int[] VALUES = new int[] { ERROR_STATE,
				ERROR_PLAYBACK, ERROR_SURFACE };
		
		public static int[] values() {
			return VALUES.clone();
		}
	}
}
