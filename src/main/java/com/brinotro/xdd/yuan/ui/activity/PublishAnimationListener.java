package com.brinotro.xdd.yuan.ui.activity;

import android.view.animation.Animation;

final class PublishAnimationListener implements Animation.AnimationListener {
    final PublishActivity activity;

    PublishAnimationListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Stops at the next repeat once recording is false, so the current cycle always
        // finishes.
        if (!activity.recording) {
            activity.voiceRotator.clearAnimation();
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }
}
