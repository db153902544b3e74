/*
 * Stand-in for Umeng share's QZone handler (com.umeng.socialize.sso.a, obfuscated QZoneSsoHandler),
 * which is not served; a_2 is the name the app's code gives it.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class a_2 extends s {

    public a_2(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QZONE);
    }
}
