/*
 * Fires 30 seconds into a round and forces finishPositioning with whatever provider results exist
 * by then.
 */
package com.brinotro.xdd.yuan.util;

import java.util.TimerTask;

final class PositioningTimeoutTask extends TimerTask {

    final PositioningThread thread;

    PositioningTimeoutTask(PositioningThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        Logger.error(AppLocationManager.TAG,  "Execute positioning timeout!");
        this.thread.owner.finishPositioning();
    }
}
