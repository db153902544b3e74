/*
 * Stand-in for Umeng share's platforms (com.umeng.socialize.bean.SHARE_MEDIA), which is not served.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
