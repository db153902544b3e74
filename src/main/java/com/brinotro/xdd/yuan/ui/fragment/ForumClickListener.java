/*
 * Click listener bound to one forum fragment. It does no work itself and forwards every click to
 * the fragment's static create helper.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class ForumClickListener implements View.OnClickListener {
    final ForumFragment fragment;

    ForumClickListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A click opens forum creation.
     */
    @Override
    public final void onClick(View v) {
        ForumFragment.openForumCreate(this.fragment);
    }
}
