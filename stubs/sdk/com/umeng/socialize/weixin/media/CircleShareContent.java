/*
 * Stand-in for Umeng share's WeChat moments content (com.umeng.socialize.weixin.media.CircleShareContent), which is not
 * served.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public final class CircleShareContent extends BaseShareContent {
}
