package com.brinotro.xdd.yuan.util;

/**
 * States of AudioPlayerView's media player, in the order playback goes through them: the source
 * loads, is set, prepares and plays; PAUSED, COMPLETED and ERROR follow, and release() returns to
 * IDLE.
 */
public final class PlaybackState {
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int SOURCE_SET = 2;
    public static final int PREPARING = 3;
    public static final int PREPARED = 4;
    public static final int PLAYING = 5;
    public static final int PAUSED = 6;
    public static final int COMPLETED = 7;
    public static final int ERROR = 8;

    private PlaybackState() {
    }
}
