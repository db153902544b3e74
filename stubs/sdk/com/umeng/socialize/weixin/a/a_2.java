/*
 * Stand-in for Umeng share's WeChat handler (com.umeng.socialize.weixin.a.a, obfuscated UMWXHandler),
 * which is not served; a_2 is the name the app's code gives it.
 */
package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.s;

public final class a_2 extends s {

    public a_2(Context context, String appId) {
        super(SHARE_MEDIA.WEIXIN);
    }

    /** Makes this the handler for WeChat moments instead of chats. */
    public void i() {
        platform = SHARE_MEDIA.WEIXIN_CIRCLE;
    }
}
