/*
 * Stand-in for Umeng share's entity (com.umeng.socialize.bean.l, obfuscated SocializeEntity), which
 * is not served: what a share report is about.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public final class l {

    public final SHARE_MEDIA platform;

    public final BaseShareContent content;

    public l(SHARE_MEDIA platform, BaseShareContent content) {
        this.platform = platform;
        this.content = content;
    }
}
