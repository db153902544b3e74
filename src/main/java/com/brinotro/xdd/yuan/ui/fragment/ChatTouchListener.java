/*
 * Touch listener for the chat screen that hides the soft keyboard on any touch.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener {
    final ChatFragment fragment;

    ChatTouchListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ChatFragment.hideSoftInput(this.fragment);
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }
}
