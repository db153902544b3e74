/*
 * Listener for the Umeng share post that shows short toasts in the ShareHelper's activity. The
 * no-argument a() shows the start_share string. The two-argument a() shows share_success only when
 * status is 200 and share_fail for every other status; it does not read its second argument.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareListener implements SocializeListeners.SnsPostListener {
    final ShareHelper shareHelper;

    ShareListener(ShareHelper sharehelper) {
        this.shareHelper = sharehelper;
    }

    @Override
    public final void a() {
        Toast.makeText(this.shareHelper.activity,
                       this.shareHelper.activity.getString(R.string.start_share), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public final void a(int status, com.umeng.socialize.bean.l st) {
        if (status == 200) {
            Toast.makeText(this.shareHelper.activity,
                           this.shareHelper.activity.getString(R.string.share_success),
                           Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.shareHelper.activity,
                           this.shareHelper.activity.getString(R.string.share_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
