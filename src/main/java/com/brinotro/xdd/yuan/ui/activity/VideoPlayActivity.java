/*
 * Plays a video named by a path in the launch extras, showing a preview image and a play button
 * until playback begins. With direct_play, onCreate starts at once: it plays from the video cache,
 * or from the raw path when fromCache is set, or downloads the video first through
 * VideoPlayRequest under a progress dialog. onPause stores the playback position and onResume
 * seeks back to it. A tap pauses or closes the screen, and a long press opens a save menu that
 * pauses playback and resumes it after saving. Completion and errors restore the preview and play
 * button.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.VideoPlayRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StoragePaths;
import com.brinotro.xdd.yuan.views.CustomerVideoView;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, GestureDetector.OnGestureListener
{
    CustomerVideoView videoView;
    String videoPath;
    private String previewPath;
    private GestureDetector gestureDetector;
    private TextView currentTimeView;

    /**
     * True once playback has begun; completion and errors reset it to false.
     */
    boolean started;
    ImageView previewImage;
    ImageView playButton;
    /**
     * Start playing as soon as the screen opens instead of waiting for the play button.
     */
    boolean directPlay;
    /**
     * When set, videoPath is played directly instead of being looked up in the video cache.
     */
    boolean fromCache;

    /**
     * Position in milliseconds saved by onPause; -1 means no seek is pending.
     */
    private int seekPosition = -1;
    /**
     * Incremented on each direct play from onCreate and reset to zero by onError.
     */
    int retryCount = 0;

    VideoCache videoFileCache = VideoCache.getInstance();

    /**
     * Set only when the long-press menu paused a video that was playing, so saving resumes only
     * playback the menu interrupted.
     */
    boolean pausedByMenu = false;

    /**
     * Always returns true after setting started.
     */
    final boolean markStarted() {
        started = true;
        return true;
    }

    /**
     * Any failure to start shows the common failure message. pausedByMenu is cleared only after
     * start returns.
     */
    final void resumePlayback() {
        try {
            if (videoView != null) {
                videoView.start();
                pausedByMenu = false;
            }
        } catch (IllegalStateException e1) {
            toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
        } catch (NullPointerException e1) {
            toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
        } catch (Exception e1) {
            toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
        }
    }

    /**
     * Copies between the cache's new-file path and found path for videoPath. Any exception shows
     * a failure message, so the saved toast appears only when the copy returns.
     */
    final void saveVideo() {
        String srcPath = videoFileCache.newFilePath(videoPath);
        try {
            FileUtil.copyFile(srcPath, videoFileCache.findFilePath(videoPath));
            String dirPath = StoragePaths.getAppExternalDir();
            toaster.showMessage(String.format(getString(R.string.video_saved), dirPath), Toast.LENGTH_LONG);
        } catch (Exception e) {
            toaster.showResMessage(R.string.video_save_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay_activity);

        // Stops setup when the layout could not be set, since none of the views below would exist.
        if (contentViewFailed) {
            return;
        }

        gestureDetector = new GestureDetector(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoPath = bundle.getString("com.brinotro.xdd.yuan.String");
            previewPath = bundle.getString("preview_pic");
            directPlay = bundle.getBoolean("direct_play");
            fromCache = bundle.getBoolean("com.brinotro.xdd.yuan.flag");
        }
        // A missing or empty path leaves nothing to play, so the screen closes.
        if (videoPath == null || videoPath.length() <= 0) {
            finish();
            return;
        }

        started = false;

        previewImage = (ImageView) findViewById(R.id.preview_pic);
        // For a cached video, the medium preview is looked up by the video path itself, and only
        // when AppInfo's SDK check passes; otherwise previewPath from the extras is shown at
        // original size.
        if (fromCache) {
            if (AppInfo.isSdkAtLeast10Compat()) {
                previewPath = ImageFileCache.getInstance().findCachedPath(videoPath,
                        ImageRequest.ImageSize.MEDIUM);
                ImageLoader.displayImage(ImageFileCache.getInstance(), previewPath,
                        ImageRequest.ImageSize.MEDIUM, previewImage, this);
            }
        } else {
            ImageLoader.displayImage(ImageFileCache.getInstance(), previewPath,
                    ImageRequest.ImageSize.ORIGINAL, previewImage, this);
        }

        // A missing view throws NullPointerException in the block below, and the screen then
        // closes.
        try {
            videoView = (CustomerVideoView) findViewById(R.id.video_surface);
            currentTimeView = (TextView) findViewById(R.id.currenttime_text);
            currentTimeView.setVisibility(View.GONE);
            playButton = (ImageView) findViewById(R.id.playButton);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            playButton.setOnClickListener(new VideoPlayClickListener(this));
            // Direct play hides the preview and button at once and marks playback as started
            // before the video is ready.
            if (directPlay) {
                retryCount += 1;
                started = true;
                playButton.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                // A video that is neither already cached nor flagged fromCache is downloaded
                // first; playback does not start here in that case.
                if (videoFileCache.findFilePath(videoPath) == null && !fromCache) {
                    getDialogContext();
                    return;
                } else {
                    playVideo();
                }
            }
        } catch (NullPointerException e) {
            finish();
        }
    }

    /**
     * Chooses the raw path for fromCache and the cache's file for everything else. A null or empty
     * path returns silently without starting, and any start failure shows the common failure
     * message.
     */
    final void playVideo() {
        String path;
        if (fromCache) {
            path = videoPath;
        } else {
            path = videoFileCache.findFilePath(videoPath);
        }
        try {
            if (path != null && path.length() > 0) {
                videoView.setVideoPath(path);
                videoView.start();
            }
        } catch (IllegalStateException e) {
            toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
        } catch (NullPointerException e) {
            toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
        } catch (Exception e) {
            toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Restores the position saved by onPause before the base resume runs. For example, pausing
        // at 12000 ms stores 12000, and the next resume seeks there and resets to -1. An
        // IllegalStateException leaves the value set, so the seek is tried again on the next
        // resume.
        if (seekPosition >= 0) {
            try {
                videoView.seekTo(seekPosition);
                seekPosition = -1;
            } catch (IllegalStateException e) {
            } catch (Exception e) {
                toaster.showResMessage(R.string.common_record_fail, Toast.LENGTH_LONG);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The position is read before pausing so that onResume can return to the same point.
        seekPosition = videoView.getCurrentPosition();
        try {
            if (videoView.canPause()) {
                videoView.pause();
            }
        } catch (IllegalStateException e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (videoView != null) {
            try {
                // Rewinds to 1 ms after the video ends so that a later start begins from the
                // beginning.
                videoView.seekTo(1);
            } catch (IllegalStateException e) { }
        }

        started = false;
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.printDebug("MediaPlayer  onError" + what);
        // True marks the error as handled while the screen is not resumed. Otherwise the state is
        // reset and false leaves the error to the player's default handling.
        if (!isActivityResumed()) {
            return true;
        }
        retryCount = 0;
        started = false;
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on a playing video pauses it and shows the play button; a tap at any other time
        // closes the screen.
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The save menu is not offered for videos flagged fromCache or while the screen is not
        // resumed.
        if (fromCache || !isActivityResumed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.video_dialog, new OptionsDialogListener());
        builder.setNegativeButton(getResources().getString(R.string.common_cancel),
                new VideoPlayDialogClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();

        // Playback is paused after the menu is shown, and pausedByMenu records it only when
        // something was actually playing.
        try {
            if (videoView != null && videoView.isPlaying()) {
                pausedByMenu = true;
                videoView.pause();
            }
        } catch (IllegalStateException e1) { }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the gesture detector, which calls back into the tap and
        // long-press methods here.
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Starts downloading videoPath, registers the task with addTask so it belongs to this screen,
     * and shows a progress dialog tied to that task; errors go to VideoPlayErrorHandler.
     */
    final void getDialogContext() {
        final TaskRunner.TaskHandle task = TaskRunner.run(new VideoPlayRequest(videoPath),
                new VideoPlayErrorHandler(this));
        addTask(task);
        showTaskDialog(R.string.video_downloading, task, true);
    }

    private final class OptionsDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 of video_dialog saves the video; every other item only closes the dialog.
            switch (which) {
            case 0:
                saveVideo();
                if (pausedByMenu) {
                    resumePlayback();
                }
                break;
            default:
                break;
            }
            dialog.dismiss();
        }
    }

}
