/*
 * Playback control bar that inflates a layout of pause, rewind, fast-forward, next and previous
 * buttons, a seek bar and two time labels, and drives a PlayerControl supplied through
 * setMediaPlayer. Until a player is set the controls stay disabled and most refresh methods return
 * early. show makes the bar visible, refreshes progress and queues SHOW_PROGRESS and FADE_OUT
 * messages on a MediaControllerHandler bound to this controller, while hide and
 * setMediaPlayer(null) drop the pending progress message. A PlaybackListener hears the play state
 * and position on each progress or icon refresh.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

import java.util.Formatter;
import java.util.Locale;

public final class KMediaController extends LinearLayout {

	PlayerControl mediaPlayer;

	StringBuilder formatBuilder;
	Formatter formatter;
	private View controllerView;
	/**
	 * Read by setProgress, which leaves the seek bar and labels untouched while it is true.
	 */
	boolean dragging;
	/**
	 * True between show and hide; setMediaPlayer(null) clears it without hiding the view.
	 */
	boolean showing;
	private ImageButton pauseButton;
	private ImageButton ffwdButton;
	private ImageButton rewButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private TextView totalTimeView;
	TextView currentTimeView;
	private SeekBar progressBar;
	private boolean showFfwdRewind = false;
	private boolean showNextPrev = true;
	private Drawable pauseDrawable;
	private Drawable playDrawable;
	private PlaybackListener playbackListener;
	/**
	 * FADE_OUT and SHOW_PROGRESS are the message codes sent to the handler.
	 */
	static final int FADE_OUT = 1;
	static final int SHOW_PROGRESS = 2;
	
	private Context context;
	
	private boolean prevNextHidden;
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;

	/**
	 * Starts or pauses playback depending on the current state.
	 */
	static void doPauseResume(KMediaController controller) {
		// Toggles playback and then refreshes the pause icon; without a player nothing happens.
		if (controller.mediaPlayer != null) {
			if (controller.mediaPlayer.isPlaying()) {
				controller.mediaPlayer.pause();
			} else {
				controller.mediaPlayer.start();
			}
			controller.updatePausePlay();
		}
	}

	public KMediaController(Context context, AttributeSet attrx) {
		super(context, attrx);
		this.context = context;
		if (attrx != null) {
			TypedArray tArray = context.obtainStyledAttributes(attrx,
					R.styleable.c);
			// Indices 0 and 1 toggle rewind/fast-forward (default hidden) and next/previous
			// (default shown); index 2 is the play drawable and 3 the pause drawable.
			showFfwdRewind = tArray.getBoolean(0, false);
			showNextPrev = tArray.getBoolean(1, true);
			pauseDrawable = tArray.getDrawable(3);
			playDrawable = tArray.getDrawable(2);
			tArray.recycle();

		} else {
			showFfwdRewind = false;
			showNextPrev = true;

		}

		LayoutInflater infl = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this view, so each lookup below
		// returns null if the layout lacks that id.
		controllerView = infl.inflate(R.layout.custom_media_controller, this);

		View v = controllerView;

		pauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playDrawable != null)
				pauseButton.setImageDrawable(playDrawable);
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseListener);
			pauseButton.setEnabled(false);
		}

		ffwdButton = (ImageButton) v.findViewById(R.id.ffwd);
		if (ffwdButton != null) {
			if (!showFfwdRewind) {
				ffwdButton.setVisibility(View.GONE);

			} else {
				ffwdButton.setVisibility(View.VISIBLE);
				ffwdButton.setOnClickListener(ffwdListener);
				ffwdButton.setEnabled(false);
			}
		}

		rewButton = (ImageButton) v.findViewById(R.id.rew);
		if (rewButton != null) {
			if (!showFfwdRewind) {
				rewButton.setVisibility(View.GONE);

			} else {
				rewButton.setVisibility(View.VISIBLE);
				rewButton.setOnClickListener(rewListener);
				rewButton.setEnabled(false);
			}
		}

		nextButton = (ImageButton) v.findViewById(R.id.next);
		// prevNextHidden is false here, so both buttons are first hidden and disabled, then shown
		// again further down when showNextPrev is true.
		if (nextButton != null && !prevNextHidden) {
			if (nextButton != null) {
				nextButton.setVisibility(View.GONE);
				nextButton.setEnabled(false);
			}
		}

		prevButton = (ImageButton) v.findViewById(R.id.prev);
		if (prevButton != null && !prevNextHidden) {
			if (prevButton != null) {
				prevButton.setVisibility(View.GONE);
				prevButton.setEnabled(false);
			}
		}

		progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null) {
			progressBar.setOnSeekBarChangeListener(seekListener);
			progressBar.setEnabled(false);
			// The bar uses a 0–1000 scale onto which setProgress maps the playback position.
			progressBar.setMax(1000);
		}

		totalTimeView = (TextView) v.findViewById(R.id.time);
		currentTimeView = (TextView) v.findViewById(R.id.time_current);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		if (totalTimeView != null) {
			totalTimeView.setText(formatTime(0));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formatTime(0));
		}
		if (nextButton != null) {
			if (!showNextPrev) {
				nextButton.setVisibility(View.GONE);

			} else {
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setOnClickListener(nextListener);
				// The expression ends in false, so next and previous stay disabled here and
				// likewise in updateButtons and setEnabled.
				nextButton.setEnabled(nextListener != null
						&& mediaPlayer != null && false);
			}
		}

		if (prevButton != null) {
			if (!showNextPrev) {
				prevButton.setVisibility(View.GONE);

			} else {
				prevButton.setVisibility(View.VISIBLE);
				prevButton.setOnClickListener(prevListener);
				prevButton.setEnabled(prevListener != null
						&& mediaPlayer != null && false);
			}
		}

	}

	public KMediaController(Context context) {

		this(context, null);
	}

	public final void setMediaPlayer(PlayerControl player) {

		if (player != null) {
			// Setting a player refreshes the icon, enables pause and, if the player can seek, the
			// seek bar.
			mediaPlayer = player;
			updatePausePlay();
			updateButtons();
		} else {
			// Clearing the player stops progress refreshes but leaves the view's visibility
			// unchanged.
			mediaPlayer = null;
			showing = false;
			handler.removeMessages(KMediaController.SHOW_PROGRESS);
		}

	}

	public final void setPlaybackListener(
			PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	private void updateButtons() {
		if (mediaPlayer == null) {
			return;
		}

		try {
			if (pauseButton != null) {
				PlayerControl player = mediaPlayer;
				// Pause follows the controller's own enabled state.
				pauseButton.setEnabled(isEnabled() && player != null);
			}

			if (nextButton != null) {
				nextButton.setEnabled(nextListener != null
						&& mediaPlayer != null && false);
			}

			if (prevButton != null) {
				prevButton.setEnabled(prevListener != null
						&& mediaPlayer != null && false);
			}

			if (progressBar != null) {
				PlayerControl player = mediaPlayer;
				progressBar.setEnabled(isEnabled() && player.canSeek());
			}

			if (rewButton != null) {
				PlayerControl player = mediaPlayer;
				// Rewind and fast-forward end up disabled whenever a player is set, even right
				// after setEnabled(true).
				rewButton.setEnabled(false);
			}

			if (ffwdButton != null) {
				PlayerControl player = mediaPlayer;
				ffwdButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// ignored
		}
	}

	public final void show(int timeout) {
		// Only the first call after a hide refreshes progress, takes focus and makes the view
		// visible; later calls just refresh icon and buttons and reschedule.
		if (!showing) {
			setProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			updateButtons();

			this.setVisibility(View.VISIBLE);
			showing = true;
		}
		updatePausePlay();
		updateButtons();

		// cause the progress bar to be updated even if showing
		// was already true.
		handler.sendEmptyMessage(SHOW_PROGRESS);

		// The message is obtained before older FADE_OUT messages are removed; a timeout of 0
		// queues none, so the bar stays until hide is called.
		Message msg = handler.obtainMessage(FADE_OUT);
		handler.removeMessages(FADE_OUT);
		if (timeout != 0) {
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public final void hide() {
		if (showing) {
			try {
				handler.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			this.setVisibility(View.GONE);
			showing = false;
		}
	}

	final String formatTime(int timeMs) {
		// Truncates to whole seconds: 3,725,000 ms gives 1:02:05 and 65,000 ms gives 01:05; the
		// hours field appears only when nonzero.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;

		// The formatter appends to formatBuilder, so emptying it first leaves only this call's
		// text.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : formatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	final int setProgress() {
		// Returns 0 and touches no view when there is no player or a drag is in progress.
		if (mediaPlayer == null || dragging) {
			return 0;
		}
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		if (progressBar != null) {
			// Position 90,000 ms of 360,000 gives 250; an int product 1000 × position would
			// overflow past 2,147,483 ms. A zero duration leaves the bar where it was.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			}
			int percent = mediaPlayer.getBufferPercentage();
			// The 0–100 buffer percentage maps onto the 0–1000 scale, so 45 becomes 450.
			progressBar.setSecondaryProgress(percent * 10);

			// The listener is notified here only when the seek bar exists.
			if (playbackListener != null) {
				playbackListener
						.onStateChanged(mediaPlayer.isPlaying(), position);
			}
		}

		if (totalTimeView != null) {
			totalTimeView.setText(formatTime(duration));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formatTime(position));
		}

		return position;
	}

	final void updatePausePlay() {
		// Without the layout, the pause button or a player, the icon is left as it is.
		if (controllerView == null || pauseButton == null || mediaPlayer == null) {
			return;
		}

		// Shows the pause image while playing and the play image otherwise, falling back to the
		// selector resources when no drawable was configured.
		if (mediaPlayer.isPlaying()) {
			if (pauseDrawable != null)
				pauseButton.setImageDrawable(pauseDrawable);
			else
				pauseButton
						.setImageResource(R.drawable.ic_media_pause_selector);
		} else {
			if (playDrawable != null)
				pauseButton.setImageDrawable(playDrawable);
			else
				pauseButton.setImageResource(R.drawable.ic_media_play_selector);
		}

		if (playbackListener != null) {
			playbackListener.onStateChanged(mediaPlayer.isPlaying(),
					mediaPlayer.getCurrentPosition());
		}
	}

	Handler handler = new MediaControllerHandler(this);

	/**
	 * updateButtons runs after the controller's own state is set, so a disabled controller keeps
	 * pause and the seek bar disabled.
	 */
	@Override
	public final void setEnabled(boolean enabled) {

		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (ffwdButton != null) {
			if (!showFfwdRewind) {
				ffwdButton.setVisibility(View.GONE);

			} else {
				ffwdButton.setVisibility(View.VISIBLE);
				ffwdButton.setEnabled(enabled);
			}
		}

		if (rewButton != null) {
			if (!showFfwdRewind) {
				rewButton.setVisibility(View.GONE);

			} else {
				rewButton.setVisibility(View.VISIBLE);
				rewButton.setEnabled(enabled);
			}
		}

		if (nextButton != null) {
			if (!showNextPrev) {
				nextButton.setVisibility(View.GONE);

			} else {
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setEnabled(enabled && nextListener != null
						&& mediaPlayer != null && false);
			}
		}
		if (prevButton != null) {
			if (!showNextPrev) {
				prevButton.setVisibility(View.GONE);

			} else {
				prevButton.setVisibility(View.VISIBLE);
				prevButton.setEnabled(enabled && prevListener != null
						&& mediaPlayer != null && false);
			}

		}

		// Enabled only with a player that can seek.
		if (progressBar != null) {
			progressBar.setEnabled(enabled && mediaPlayer != null
					&& mediaPlayer.canSeek());
		}
		super.setEnabled(enabled);
		updateButtons();
	}

	/**
	 * These listeners, like the handler above, are field initializers and so already exist when
	 * the constructor body attaches them.
	 */
	private OnClickListener pauseListener = new MediaControllerVisibilityListener(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new MediaControllerSeekListener(this);

	private View.OnClickListener rewListener = new RewindClickListener(this);

	private View.OnClickListener ffwdListener = new ForwardClickListener(this);

	/**
	 * formatTime treats positions and durations as milliseconds, and setProgress treats the buffer
	 * percentage as 0–100.
	 */
	public interface PlayerControl {

		void start();

		void seekTo(int pos);

		void pause();

		int getDuration();

		int getCurrentPosition();

		boolean isPlaying();

		int getBufferPercentage();

		boolean canSeek();

	}

	public final void reset() {

		handler.removeMessages(KMediaController.SHOW_PROGRESS);
		// reset dereferences the seek bar and time labels without null checks, so the layout must
		// provide them; "00:00" matches formatTime(0).
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		totalTimeView.setText("00:00");
		currentTimeView.setText("00:00");

		updatePausePlay();
		updateButtons();
	}

	public final void showPermanently() {
		// show(0) queues no fade-out, so the bar stays visible; the following calls refresh state
		// and progress once more.
		show(0);
		updatePausePlay();
		updateButtons();
		setProgress();
		handler.sendEmptyMessage(KMediaController.SHOW_PROGRESS);
	}

	public interface PlaybackListener {
		/**
		 * Called from setProgress and updatePausePlay with the current play state and position in
		 * milliseconds.
		 */
		public void onStateChanged(boolean isPlaying, long msec);
	}
}
