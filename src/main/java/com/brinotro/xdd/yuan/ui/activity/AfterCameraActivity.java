/*
 * Shows a photo or video that the launching intent names and lets the user keep, discard or delete
 * it. onCreate reads the type, path and deletable extras, wires either the delete button or the
 * cancel and done buttons, then sets what the picture view, video view and play button show. Type
 * 1 loads a scaled bitmap; type 2 shows a thumbnail over the video when one can be made. Touches
 * on the activity go through onTouchEvent to the gesture detector, whose single tap toggles play
 * and pause. Completion rewinds and shows the play button; two error codes close the screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.VideoThumbs;
import com.brinotro.xdd.yuan.views.CustomerVideoView;

public class AfterCameraActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GestureDetector.OnGestureListener {

    /**
     * Any value other than 1 or 2 loads no content and leaves the three views as the layout
     * declares them.
     */
    int type = 0; //0无资源 1 photo 2 video
    String picPath;
    String videoPath;
    CustomerVideoView videoView;
    ImageView picView;
    ImageView playButton;
    private GestureDetector gestureDetector;
    /**
     * Defaults to false when the flag extra is absent, which gives the cancel and done buttons.
     */
    private boolean deletable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_camera);
        // Returns before any view lookup when the inherited contentViewFailed flag is set.
        if (contentViewFailed) {
            return;
        }
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Bundle.getInt gives 0 for a missing key, so a missing type means no resource is
            // shown.
            type = extra.getInt("com.brinotro.xdd.yuan.Type");
            deletable = extra.getBoolean("com.brinotro.xdd.yuan.flag", false);
            if (type == 1) {
                // The same String extra carries the path for either type; only the field matching
                // the type is filled.
                picPath = extra.getString("com.brinotro.xdd.yuan.String");
            } else if (type == 2) {
                videoPath = extra.getString("com.brinotro.xdd.yuan.String");
            }
        }

        picView = (ImageView) findViewById(R.id.pic_view);
        videoView = (CustomerVideoView) findViewById(R.id.videoView);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // The detector only receives events from onTouchEvent, and of its callbacks in this class
        // only onSingleTapUp does anything.
        gestureDetector = new GestureDetector(this);

        if (deletable) {
            findViewById(R.id.video_choose_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            Button btn = (Button) findViewById(R.id.delete_photo);
            btn.setOnClickListener(new ConfirmClickListener(this));
        } else {
            Button btn = (Button) findViewById(R.id.cancel);
            btn.setOnClickListener(new DiscardClickListener(this));
            btn = (Button) findViewById(R.id.done);
            btn.setOnClickListener(new ReturnResultClickListener(this));
        }
        playButton = (ImageView) findViewById(R.id.play_button);
        playButton.setOnClickListener(new PlayPauseClickListener(this));

        if (type == 1) {
            Bitmap bm = null;
            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The image is scaled to the screen width in fit-inside mode; any exception is
                // swallowed, so picView is still made visible, possibly empty.
                bm = ImageUtils.loadScaledBitmap(picPath, dm.widthPixels, ImageUtils.ScaleMode.MODE_FIT_INSIDE);
                picView.setImageBitmap(bm);
            } catch (Exception e) {
            }
            picView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else if (type == 2) {
            Bitmap thumbnail = null;

            // A thumbnail is only tried when the SDK check passes; when none is made, picView is
            // hidden and the video view shows directly.
            if (AppInfo.isSdkAtLeast10Compat()) {
                thumbnail = VideoThumbs.createVideoThumbnail(videoPath, true);
            }
            if (thumbnail == null) {
                picView.setVisibility(View.GONE);
            } else {
                picView.setImageBitmap(thumbnail);
                picView.setVisibility(View.VISIBLE);
            }

            // Only the path is set here; playback begins on the first single tap.
            videoView.setVideoPath(videoPath);
            videoView.setVisibility(View.VISIBLE);

            playButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        videoView.stopPlayback();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Pausing shows the play button but keeps the thumbnail hidden; starting hides both the
        // thumbnail and the button.
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            picView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to 1 ms and shows the play button, so the next tap replays from the start.
        videoView.seekTo(1);
        picView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("aftercamera", "MediaPlayer  onError" + what);
        // Returning true marks the error as handled; for any other code false is returned, and
        // MediaPlayer then calls onCompletion.
        boolean result = true;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                finish();
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch on the activity is passed to the detector, and its return value is this
        // method's result.
        return gestureDetector.onTouchEvent(ev);
    }
}
