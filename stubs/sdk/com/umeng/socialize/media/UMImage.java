/*
 * Stand-in for Umeng share's image (com.umeng.socialize.media.UMImage), which is not served.
 */
package com.umeng.socialize.media;

import android.content.Context;

public final class UMImage {

    /** The image's address, or null for the app's own icon. */
    public final String url;

    public UMImage(Context context) {
        this(context, null);
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
