package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that hides itself with an animation: the animation plays first and the layout is
 * GONE when it ends.
 */
public class AnimatedRelativeLayout extends RelativeLayout {

    public AnimatedRelativeLayout(Context context) {
        super(context);
    }

    public AnimatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void hide(Animation animation) {
        if (animation == null) {
            setVisibility(View.GONE);
            return;
        }
        animation.setAnimationListener(new AnimatedLayoutHideListener(this));
        startAnimation(animation);
    }
}
