package com.brinotro.xdd.yuan.ui.widget;

import android.telephony.PhoneStateListener;

final class PhoneCallListener extends PhoneStateListener
{
    final AudioPlayerView playerView;
    
    PhoneCallListener(AudioPlayerView audioplayerview) {
    	super();
        playerView = audioplayerview;
    }

    /**
     * The states are TelephonyManager's CALL_STATE_IDLE (0), RINGING (1) and OFFHOOK (2). Idle
     * resumes playback; ringing or an active call pauses it.
     */
    @Override
    public final  void onCallStateChanged(int i, String s)
    {
        switch(i)
        {
            case 0:
                playerView.resumePlayback();
                break;

            case 1:
            case 2:
                playerView.mediaController.mediaPlayer.pause();
                break;

            default:
                break;
        }
    }
}
