/*
 * Skip button handler, reached through the pager adapter. Any click ends the introduction at once,
 * on whatever page is showing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class IntroductionSkipClickListener implements View.OnClickListener {
    final IntroductionActivity.IntroPagerAdapter adapter;

    IntroductionSkipClickListener(IntroductionActivity.IntroPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.activity.finishIntro();
    }
    
}
