/*
 * Stand-in for Umeng share's WeChat chat content (com.umeng.socialize.weixin.media.WeiXinShareContent), which is not
 * served.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public final class WeiXinShareContent extends BaseShareContent {
}
