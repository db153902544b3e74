/*
 * On each tap, opens WebViewActivity with the Type extra set to 0, using startWithTitle with
 * pendingTitle instead of startWithTitleOrPic.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class SettingWebViewListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingWebViewListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        activity.startWithTitle(intent, activity.pendingTitle);
    }
}
