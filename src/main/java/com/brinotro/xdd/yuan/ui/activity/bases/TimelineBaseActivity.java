/*
 * Base for timeline screens that plays voice clips through an AudioPlayerView supplied by the
 * subclass, caching that view on first use and closing it on pause. It leaves getAudioPlayerView
 * and onItemsChosen to subclasses.
 */
package com.brinotro.xdd.yuan.ui.activity.bases;

import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;

public abstract class TimelineBaseActivity extends BaseActivity implements VoicePlayable, SelectionListener {
    public static int pageCount = 0;

    private AudioPlayerView audioPlayerView;

	@Override
    public final void playVoice(final String voiceFile, final TextView timeLabel, final ImageView playBtn, final int audioDuration) {
        // If getAudioPlayerView returns null, the lookup is retried on the next call and no audio
        // plays.
        if (audioPlayerView == null) {
            audioPlayerView = getAudioPlayerView();
        }
        if (audioPlayerView != null) {
        	audioPlayerView.play(this, voiceFile);
        	audioPlayerView.setPlaybackListener(new AudioPlayerView.PlaybackProgressListener(timeLabel, playBtn, audioDuration,
                    R.drawable.voice_play_bt, R.drawable.voice_pause_bt));
        }
    }

    @Override
	protected void onPause() {
        super.onPause();
        if (audioPlayerView != null) {
            audioPlayerView.close();
        }
	}

}
