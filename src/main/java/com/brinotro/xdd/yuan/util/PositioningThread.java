/*
 * Runs one positioning round on its own Looper thread: it resets the owner's report count, starts
 * the providers and schedules the 30-second timeout under the owner's lock, then loops.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Looper;

import java.util.Timer;

final class PositioningThread extends Thread {
    final AppLocationManager owner;

    PositioningThread(AppLocationManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Looper.prepare();
        this.owner.completedCount = 0;
        synchronized (this.owner) {
            this.owner.startProviders();
            this.owner.timeoutTimer = new Timer();
            this.owner.timeoutTimer.schedule(new PositioningTimeoutTask(this),
                    30000L);
        }
        Looper.loop();
    }
}
