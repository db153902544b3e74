/*
 * Stand-in for Umeng share's QZone content (com.umeng.socialize.media.QZoneShareContent), which is not served.
 */
package com.umeng.socialize.media;

public final class QZoneShareContent extends BaseShareContent {
}
