/*
 * Stand-in for Umeng share's Sina Weibo content (com.umeng.socialize.media.SinaShareContent), which is not served.
 */
package com.umeng.socialize.media;

public final class SinaShareContent extends BaseShareContent {
}
