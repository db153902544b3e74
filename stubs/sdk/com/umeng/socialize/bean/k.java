/*
 * Stand-in for Umeng share's configuration (com.umeng.socialize.bean.k, obfuscated SocializeConfig),
 * which is not served. It keeps the platform handlers by their request codes, so an activity result
 * can be handed to the handler that asked for it.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.s;

import java.util.HashMap;
import java.util.Map;

public final class k {

    private static final Map<Integer, s> handlers = new HashMap<Integer, s>();

    /** Adds a platform handler. */
    public static synchronized void a(s handler) {
        handlers.put(handler.requestCode(), handler);
    }

    /** The handler for a request code, or null. */
    public static synchronized s a(int requestCode) {
        return handlers.get(requestCode);
    }

    /** Turns off the SDK's own toasts; the stand-in shows none. */
    public void g() {
    }
}
