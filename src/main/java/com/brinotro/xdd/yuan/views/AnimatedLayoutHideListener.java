/*
 * Hides an AnimatedRelativeLayout when an animation attached to it ends; start and repeat do
 * nothing, so the layout stays on screen for the whole animation.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;
import android.view.animation.Animation;

final class AnimatedLayoutHideListener implements Animation.AnimationListener {
        final AnimatedRelativeLayout layout;
        AnimatedLayoutHideListener(final AnimatedRelativeLayout layout) {
            this.layout = layout;
        }
        @Override
		public final void onAnimationStart(final Animation animation) {
            // NOOP
        }
        @Override
		public final void onAnimationEnd(final Animation animation) {
            // GONE also frees the layout's space.
            layout.setVisibility(View.GONE);
        }
        @Override
		public final void onAnimationRepeat(final Animation animation) {
            // NOOP
        }
    }
