/*
 * Stand-in for Umeng's update listener (com.umeng.update.k, obfuscated UmengUpdateListener), which
 * is not served.
 */
package com.umeng.update;

public interface k {

    /**
     * Result of an update check: 0 an update is there (info names it), 1 no update, 2 not on
     * Wi-Fi, 3 time out.
     */
    void a(int resCode, o info);
}
