/*
 * Stand-in for Umeng share's QQ handler (com.umeng.socialize.sso.j, obfuscated UMQQSsoHandler),
 * which is not served.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class j extends s {

    public j(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QQ);
    }
}
