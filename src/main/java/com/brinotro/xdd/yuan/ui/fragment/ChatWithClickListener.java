/*
 * Click listener that opens the chat-with screen, using the chat fragment's host activity as the
 * context.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatWithActivity;

final class ChatWithClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    ChatWithClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent((BaseActivity) fragment.getActivity(), ChatWithActivity.class);
        // The extra under the Type key is fixed at 1 for every click from this listener.
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        fragment.startActivity(intent);
    }
}
