package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

/**
 * Sends every click to openChatSetting; the listener itself keeps no state.
 */
final class ManageOption2ClickListener implements View.OnClickListener {

    ManageOption2ClickListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openChatSetting();
    }

    private final ManageFragment fragment;
}
