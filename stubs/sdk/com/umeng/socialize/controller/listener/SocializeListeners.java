/*
 * Stand-in for Umeng share's listeners (com.umeng.socialize.controller.listener.SocializeListeners),
 * which is not served.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.l;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    public interface SnsPostListener {
        /** The share starts. */
        void a();

        /** The share ended: status 200 when it was posted. */
        void a(int status, l entity);
    }
}
