/*
 * Stand-in for Umeng share's Sina Weibo handler (com.umeng.socialize.sso.h, obfuscated
 * SinaSsoHandler), which is not served.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class h extends s {

    public h() {
        super(SHARE_MEDIA.SINA);
    }
}
