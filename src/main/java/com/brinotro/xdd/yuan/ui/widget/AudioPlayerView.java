/*
 * Plays one audio source at a time inside this layout. The source is either a local path, or an
 * http URL that is first looked up in an audio file cache and, if it is not there, downloaded by a
 * background task before playback. play() makes the view visible, picks between the download panel
 * and the media controller, and runs a zoom-in animation whose end calls prepareSource. close()
 * stops any running download, releases the player and animates out, and the view is hidden
 * afterwards. An integer state field moves through LOADING, SOURCE_SET, PREPARING, PREPARED,
 * PLAYING, PAUSED, COMPLETED, IDLE and ERROR, and both the MediaPlayer callbacks and the
 * controller's PlayerControl callbacks check and change it, while a call-state listener is
 * registered only between startPlayback and release.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.CachedDataRequest;
import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NetworkUtil;
import com.brinotro.xdd.yuan.util.PlaybackState;
import com.brinotro.xdd.yuan.util.StringUtils;

import java.io.IOException;

public class AudioPlayerView extends RelativeLayout {
    
    /**
     * Both animations run on the inner container. The end of the show animation starts loading the
     * source, and the end of the hide animation hides the whole view.
     */
    private Animation showAnimation, hideAnimation;
    private class ShowAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
            
        }


        @Override
        public void onAnimationEnd(Animation animation) {
            // close() clears activity, so a show animation that finishes after the player was
            // closed must not start loading.
            if (activity == null){
                return;
            } 
            prepareSource();
        }


        @Override
        public void onAnimationRepeat(Animation animation) {
    
        }
    }
     
    /**
     * Releases the player both when the exit animation starts and when it ends, then sets the view
     * to GONE so it takes no layout space.
     */
    private class HideAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
            release();
        }


        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
            release();
        }


        @Override
        public void onAnimationRepeat(Animation animation) {
    
        }
    }
    
    /**
     * Posted 100 ms after start(); if the state is still PLAYING by then, the controller is pinned
     * visible.
     */
    private class AudioPlayerStopRunnable implements Runnable {
        @Override
        public void run() {
            if (state == PlaybackState.PLAYING) {
                mediaController.showPermanently();
            }
        }
    }
    
    private class PlayerEventListener implements MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Kept for getBufferPercentage and for onCompletion, which uses it to decide whether a
            // non-cached source ended before it was fully buffered.
            bufferPercent = percent; 
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.debug("onCompletion");
            // Returning false from onError makes MediaPlayer call onCompletion afterwards; this
            // early return keeps the ERROR state instead of turning it into COMPLETED.
            if (state == PlaybackState.ERROR) {
                return;
            }
            // When no local file was recorded, the cache is checked again. On a hit, the player is
            // switched onto that file and prepared, and onPrepared then starts it, so completion
            // is not reported.
            if (localPath == null) {
                localPath = AudioFileCache.getInstance().findFilePath(sourceUrl);
                if (localPath != null){
                    setDataSource(localPath);
                    startPreparing();
                    return;
                }
            }
            // Only a non-cached source that ended below 99% buffered while offline gets the
            // failure toast; in every other case the player is rewound.
            if (localPath == null && bufferPercent < 99 && !NetworkUtil.isNetworkConnected()) {
                Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_SHORT).show();
            } else {
                Logger.debug("Player seek: " + 0);
                try {
                    // Rewinding to 0 lets a later start from COMPLETED replay from the beginning.
                    mediaPlayer.seekTo(0);
                } catch (IllegalStateException e) {
                    Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
                    release();
                    
                    ErrorReporter.reportThrowable(e);
                }
            }
            setState(PlaybackState.COMPLETED);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.error("onError what " + what + " extra " + extra);
            // The branches differ only in toast length: an unknown error while offline gets a
            // short toast, and every other error gets a long one.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                if (!NetworkUtil.isNetworkConnected()) {
                    Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
            }
            setState(PlaybackState.ERROR);
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.info("onInfo what " + what + " extra " + extra);
            return false;
        }

        /**
         * prepareAsync in startPreparing ends here. On success the state becomes PREPARED and
         * playback starts at once, so callers never start the player themselves after preparing.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.debug("onPrepared");
            setState(PlaybackState.PREPARED);
            startPlayback();
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Logger.debug("onSeekComplete");
        }
    }
    
    /**
     * The adapter through which the media controller drives this view. Most calls check the state
     * field first, because MediaPlayer throws IllegalStateException when a call arrives in the
     * wrong stage.
     */
    private final class ControllerCallbacks implements KMediaController.PlayerControl {

        @Override
        public void start() {
            // Goes through resumePlayback, which rebuilds the source from localPath when the state
            // is IDLE or ERROR, so the play button also recovers a released player.
            resumePlayback();
        }

        @Override
        public void pause() {
            Logger.debug("Player pausing");
            if (mediaPlayer != null && state == PlaybackState.PLAYING) {
                try {
                    mediaPlayer.pause();
                    setState(PlaybackState.PAUSED);
                } catch (IllegalStateException e) {
                    Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
                    release();
                    ErrorReporter.reportThrowable(e);
                }
            }
        }

        @Override
        public int getDuration() {
            // The duration is only read once the player is at least prepared; before that, or
            // after an error, 0 is returned.
            if (mediaPlayer != null && state != PlaybackState.IDLE 
                    && state != PlaybackState.SOURCE_SET
                    && state != PlaybackState.PREPARING
                    && state != PlaybackState.LOADING 
                    && state != PlaybackState.ERROR) {
                return mediaPlayer.getDuration();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            // Unlike getDuration, this does not exclude ERROR; each position it reads is also
            // stored in the position field.
            if (mediaPlayer != null && state != PlaybackState.IDLE 
                    && state != PlaybackState.SOURCE_SET
                    && state != PlaybackState.PREPARING
                    && state != PlaybackState.LOADING) {
                position = mediaPlayer.getCurrentPosition();
                return position;
            }
            return 0;
        }

        @Override
        public void seekTo(int pos) {
            Logger.debug("Player seek: " + pos);
            // An IllegalStateException from seeking is handled like other playback failures: a
            // toast, a release back to IDLE, and a report.
            try {
                mediaPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
                Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
                release();
                ErrorReporter.reportThrowable(e);
            }
        }

        @Override
        public boolean isPlaying() {
            if (mediaPlayer != null && state == PlaybackState.PLAYING) {
                // The state field and the player's own flag must both agree before playback is
                // reported as running.
                return mediaPlayer.isPlaying();
            } else {
                return false;
            }
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercent;
        }

        @Override
        public boolean canSeek() {
            // Seeking is offered only in the stages where the player holds a prepared source.
            return mediaPlayer != null && (state == PlaybackState.PLAYING 
                    || state == PlaybackState.PAUSED
                    || state == PlaybackState.PREPARED
                    || state == PlaybackState.COMPLETED);
        }
        
    }
    
    /**
     * Mirrors playback on an outside icon and time label. While playing, it shows the playing icon
     * and the remaining time; otherwise it shows the paused icon and the full duration. Either
     * view may be null, and a null view is skipped.
     */
    public final static class PlaybackProgressListener implements KMediaController.PlaybackListener {
        private TextView timeView;
        private ImageView iconView;
        private int duration;
        private int playingIconRes;
        private int pausedIconRes;
        
        public PlaybackProgressListener(TextView timeView, 
                ImageView iconView, 
                int duration,
                int pausedIconRes,
                int playingIconRes) {
            this.duration = duration;
            this.timeView = timeView;
            this.iconView = iconView;
            this.playingIconRes = playingIconRes;
            this.pausedIconRes = pausedIconRes;
        }

        private void setIconResource(int res){
            if (iconView != null){
                iconView.setImageResource(res);
            }
        }
        
        private void setTimeText(CharSequence text){
            if (timeView != null){
                timeView.setText(text);
            }
        }
        
        @Override
        public final void onStateChanged(boolean playing, long progress) {
            if (playing) {
                setIconResource(playingIconRes);
                // The remaining time is duration minus progress/1000, using integer division on
                // the long. For example, duration 60 and progress 15000 give formatDuration(45).
                setTimeText(StringUtils.formatDuration(Integer.parseInt(String.valueOf(duration - progress/1000))));
            } else {
                setIconResource(pausedIconRes);
                setTimeText(StringUtils.formatDuration(duration));
            }
        }
    }
    
    /**
     * Set through setPlaybackListener and told by setState about stop-like states; the same
     * listener is also handed to the controller.
     */
    private KMediaController.PlaybackListener controllerListener;
    /**
     * Registered for call-state changes in startPlayback and unregistered in release.
     */
    private PhoneStateListener phoneStateListener = new PhoneCallListener(this);
    /**
     * Current playback stage, one of the PlaybackState values; every player call is guarded by it.
     */
    int state = PlaybackState.IDLE;
    MediaPlayer mediaPlayer;
    KMediaController mediaController;
    BaseActivity activity;
    Context context;
    String sourceUrl;
    /**
     * The file the player actually reads: the source itself when it is local, the cached copy of a
     * remote URL, or null while a remote source has no cached file.
     */
    private String localPath;
    private int position;
    private int bufferPercent;
    private ImageView closeButton;
    private PlayerEventListener playerListener;
    private ControllerCallbacks controllerCallbacks;
    private RelativeLayout container;
    View downloadContainer;
    RoundProgressBar progressBar;
    com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle loadTask;

    public AudioPlayerView(Context context) {
        this(context, null);
    }
    
    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Inflates the layout into this view, wires the controller callbacks, the close button and
     * touch handling, and starts hidden. The view is made focusable so that the back key reaches
     * onKeyDown.
     */
    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.playerListener = new PlayerEventListener();
        this.controllerCallbacks = new ControllerCallbacks();
        View contentView = LayoutInflater.from(context).inflate(R.layout.audio_player_view, this);
        container = (RelativeLayout) contentView.findViewById(R.id.media_container);
        downloadContainer = contentView.findViewById(R.id.media_download_container);
        mediaController = (KMediaController)contentView.findViewById(R.id.media_controller);
        mediaController.setMediaPlayer(this.controllerCallbacks);
        
        closeButton = (ImageView) contentView.findViewById(R.id.media_controller_close);
        closeButton.setOnClickListener(new AudioPlayerPlayClickListener(this));
        setOnTouchListener(new AudioPlayerTouchListener(this));
        progressBar = (RoundProgressBar) contentView.findViewById(R.id.media_controller_progress);
        setVisibility(View.GONE);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_photoview_zoom_enter);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_photoview_zoom_exit);
        showAnimation.setAnimationListener(new ShowAnimationListener());
        hideAnimation.setAnimationListener(new HideAnimationListener());
    }
    
    /**
     * Any path that does not start with "http" counts as local, so both http and https are remote;
     * a null path throws.
     */
    private static boolean isLocalFile(String path) {
        return !path.startsWith("http");
    }

    /**
     * 播放音频，有动画效果
     */
    public final void play(BaseActivity activity, String sourceUrl){
        playWithAnimation(activity, sourceUrl, true);
    }
    
    /**
     * A null or empty URL is ignored and nothing changes. With animation, loading starts when the
     * zoom-in ends; without it, loading starts immediately.
     */
    final void playWithAnimation(BaseActivity activity, String sourceUrl, boolean withAnimation) {
        if (sourceUrl == null || sourceUrl.length() <= 0){
            return ;
        }
        
        this.activity = activity;
        mediaController.reset();
        this.sourceUrl = sourceUrl;
        setVisibility(View.VISIBLE);

        // This cache lookup only chooses which panel to show; prepareSource looks the file up
        // again right before loading.
        if (!isLocalFile(this.sourceUrl)) {
            this.localPath = AudioFileCache.getInstance().findFilePath(this.sourceUrl);
            if (this.localPath == null) {
                //本地未有历史播放记录，显示下载状态并触发下载
                showDownloading();
            } else {
                //本地有历史数据，显示播放控制器
                showPlayer();
            }
        } else {
            this.localPath = sourceUrl;
            //本地文件，显示播放控制器
            showPlayer();
        }
        requestFocus();
        if (withAnimation){
            container.startAnimation(showAnimation);
        } else {
            prepareSource();
        }
    }
    
    // 显示播放控制器，不带动画重新播放
    final void playDownloaded() {
        // Replaying without animation runs the cache lookup again, so a file cached since the
        // first attempt goes straight to resumePlayback.
        showPlayer();
        playWithAnimation(activity, sourceUrl, false);
    }
    
    /**
     * 准备播放资源
     */
    final void prepareSource() {
        // 如果不是本地文件
        if (!isLocalFile(this.sourceUrl)) {
            this.localPath = AudioFileCache.getInstance().findFilePath(this.sourceUrl);
            if (this.localPath == null){
                //本地无历史数据，下载
                showDownloading();
                // The download runs as a background task whose progress and result listeners are
                // built on this view; the handle is kept so close() can interrupt it.
                loadTask = com.brinotro.xdd.yuan.task.async.TaskRunner.run(new CachedDataRequest(this.sourceUrl, new AudioPlayerProgressListener(this)), new AudioPlayerResultListener(this));
                return;
            }
        } else {
            this.localPath = this.sourceUrl;
        }
        // localPath is set on every path that reaches here, so resumePlayback can build the player
        // from it.
        resumePlayback();
    }
    
    /**
     * 播放器退出
     */
    public final void close(){
        //如果正在下载，则直接中断请求线程
        if (downloadContainer.getVisibility() == View.VISIBLE) {
            // The task is interrupted only while the download panel is visible and the task is
            // still running, and the handle is dropped afterwards.
            if (loadTask != null && loadTask.isAlive() && !loadTask.isFinished()){
                loadTask.interrupt();
                loadTask = null;
            } 
        }
        release();
        setPlaybackListener((PlaybackProgressListener) null);
        mediaController.setPlaybackListener((KMediaController.PlaybackListener) null);
        // Clearing activity before the hide animation makes a pending show-animation end skip
        // prepareSource.
        this.activity = null;
        container.startAnimation(hideAnimation);
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the player and is consumed, so the hosting screen does not also
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public final void setPlaybackListener(PlaybackProgressListener listener) {
        this.controllerListener = listener;
        this.mediaController.setPlaybackListener(listener);
    }
    
    /**
     * Besides storing the value, COMPLETED shows the controller with show(0). COMPLETED, IDLE,
     * LOADING and ERROR also tell the outside listener that playback stopped, at progress 0.
     */
    private void setState(int state) {
        this.state = state;
        if (this.state == PlaybackState.COMPLETED) {
            mediaController.show(0);
        }
        if (this.state == PlaybackState.COMPLETED
                || this.state == PlaybackState.IDLE
                || this.state == PlaybackState.LOADING
                || this.state == PlaybackState.ERROR) {
            if (controllerListener != null) {
                controllerListener.onStateChanged(false, 0);
            }
        }
    }
    
    private void showDownloading() {
        mediaController.setVisibility(View.INVISIBLE);
        downloadContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }
    
    final void showPlayer() {
        mediaController.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.GONE);
    }
    
    /**
     * A player in a live stage is reused through reset(). A missing, idle or errored player is
     * released and replaced by a new MediaPlayer wired to playerListener. Success leaves
     * SOURCE_SET; any of the three caught exceptions shows a toast and releases to IDLE, and
     * startPreparing then does nothing.
     */
    private void setDataSource(String dataSrouce) { 
        if (this.mediaPlayer != null 
                && state != PlaybackState.IDLE 
                && state != PlaybackState.ERROR) {
            this.mediaPlayer.reset();
        } else {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnPreparedListener(this.playerListener);
            this.mediaPlayer.setOnBufferingUpdateListener(this.playerListener);
            this.mediaPlayer.setOnCompletionListener(this.playerListener);
            this.mediaPlayer.setOnErrorListener(this.playerListener);
            this.mediaPlayer.setOnInfoListener(this.playerListener);
            this.mediaPlayer.setOnSeekCompleteListener(this.playerListener);
        }
        // LOADING is set first, so until setDataSource succeeds, getDuration and canSeek treat the
        // player as not ready.
        setState(PlaybackState.LOADING);
        try {
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(context, Uri.parse(dataSrouce));
            setState(PlaybackState.SOURCE_SET);
        } catch (IOException e) {
            Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
            release();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
            release();
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
            release();
        }
    }
    
    /**
     * Only a SOURCE_SET player is prepared. Preparation is asynchronous and ends in onPrepared,
     * which starts playback.
     */
    private void startPreparing() {
        if (state != PlaybackState.SOURCE_SET){
            return;
        }

        try {
            mediaPlayer.prepareAsync();
            setState(PlaybackState.PREPARING);
        } catch (IllegalStateException e) {
            Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
            release();
            ErrorReporter.reportThrowable(e);
        }
    }
    
    /**
     * Frees the player, stops listening for call state and returns to IDLE. A second call finds
     * mediaPlayer null and only repeats the unregistering and the state reset.
     */
    final void release() {
        Logger.debug("Player released");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null){
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (SecurityException e) {
            // A SecurityException here is only logged, so the release still completes.
            Logger.error("Can not require READ_PHONE_STATE permission.");
        }
        setState(PlaybackState.IDLE);
    }
    
    private void startPlayback() {
        Logger.debug("Player starting");
        // Only stages in which start() is valid for MediaPlayer go on; any other stage is silently
        // ignored.
        if (mediaPlayer != null && (state == PlaybackState.PREPARED 
                || state == PlaybackState.PAUSED
                || state == PlaybackState.COMPLETED)) {
            try {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null){
                        // Call-state listening begins before start(); a SecurityException is
                        // logged and playback goes on.
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                } catch (SecurityException e) {
                    Logger.error("Can not require READ_PHONE_STATE permission.");
                }
                mediaPlayer.start();
                // After 100 ms, AudioPlayerStopRunnable pins the controller if playback is still
                // running.
                XddApp.mainHandler.postDelayed(new AudioPlayerStopRunnable(), 100);
                setState(PlaybackState.PLAYING);
            } catch (IllegalStateException e) {
                Toast.makeText(context, R.string.voice_play_fail, Toast.LENGTH_LONG).show();
                release();
                ErrorReporter.reportThrowable(e);
            }
            
        }
    }
    
    /**
     * Moves the player forward from its current stage: with no usable player it builds the source
     * from localPath and prepares it, with a set source it prepares, and with a prepared, paused
     * or completed player it starts playback. From IDLE with localPath null, nothing happens.
     * PREPARING reaches startPlayback, which ignores it, and onPrepared starts playback later.
     */
    final void resumePlayback() {
        if (state == PlaybackState.IDLE || state == PlaybackState.LOADING || state == PlaybackState.ERROR) {
            if (localPath != null){
                setDataSource(localPath);
            } else {
                return;
            }
            startPreparing();
        } else if (state == PlaybackState.SOURCE_SET) {
            startPreparing();
        } else if (state == PlaybackState.PREPARED || state == PlaybackState.PAUSED 
                || state == PlaybackState.COMPLETED || state == PlaybackState.PREPARING) {
            startPlayback();
        }
    }
}
