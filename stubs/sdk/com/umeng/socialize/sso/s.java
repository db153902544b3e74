/*
 * Stand-in for Umeng share's platform handler base (com.umeng.socialize.sso.s, obfuscated
 * UMSsoHandler), which is not served. Sign-in to the platforms is a service the stand-in does not
 * provide: a handler only registers itself.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.k;

public abstract class s {

    protected SHARE_MEDIA platform;

    protected s(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    /** The request code of the platform's sign-in screen, one per platform. */
    public int requestCode() {
        return 5600 + platform.ordinal();
    }

    /** Adds this handler to the SDK. */
    public void f() {
        k.a(this);
    }

    /** The result of the platform's sign-in screen; with no sign-in there is nothing to finish. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
