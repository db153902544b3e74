/*
 * Stand-in for Umeng's update information (com.umeng.update.o, obfuscated UpdateResponse), which is
 * not served.
 */
package com.umeng.update;

public final class o {

    /** The newest version's name, e.g. "2.8.0". */
    public final String version;

    o(String version) {
        this.version = version;
    }
}
