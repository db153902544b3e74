/*
 * Stand-in for Umeng share's QQ content (com.umeng.socialize.media.QQShareContent), which is not served.
 */
package com.umeng.socialize.media;

public final class QQShareContent extends BaseShareContent {
}
