package com.brinotro.xdd.yuan.ui.activity.bases;

import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;

/**
 * 语音播放支持
 */
public interface VoicePlayable {
    
    /**
     * 播放语音
     * @param timeLabel 进度时间显示view
     * @param playBtn 播放相关按钮view
     */
    void playVoice(final String voiceFile, final TextView timeLabel, final ImageView playBtn, final int audioDuration);
    
    /**
     * 取得{@link AudioPlayerView}对象, 具体实现时需要在界面上拥有对应View
     */
    AudioPlayerView getAudioPlayerView();

}
