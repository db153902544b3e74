/*
 * Stand-in for Umeng share's service (com.umeng.socialize.controller.UMSocialService), which is not
 * served. Sharing to the platforms is a signed-in outside service: nothing goes to the network. A
 * share starts, then reports back through its listener, on the main thread, as not sent.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.k;
import com.umeng.socialize.bean.l;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public final class UMSocialService {

    /** The status a share reports: anything but 200 means it was not posted. */
    public static final int STATUS_NOT_SENT = -1;

    private final k config = new k();

    private BaseShareContent content;

    UMSocialService() {
    }

    /** The configuration. */
    public k a() {
        return config;
    }

    /** Sets the content the next share posts. */
    public void a(BaseShareContent content) {
        this.content = content;
    }

    /** Shares the content to one platform. */
    public void a(Activity activity, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        final BaseShareContent shared = content;
        listener.a();
        Log.i("UmengStandIn", "share to " + platform + " not sent: "
                + (shared != null ? shared.text : null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(STATUS_NOT_SENT, new l(platform, shared));
            }
        });
    }
}
