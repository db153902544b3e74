/*
 * Background thread launched by BaiduLocationProvider.start(). After a 2 s wait it keeps asking
 * the Baidu client for a location. It stops when a request is accepted, an unknown code appears,
 * five retries pass, or the provider's finished flag is set. Only the unknown-code path records
 * failure, notifies the listener and stops the provider.
 */
package com.brinotro.xdd.yuan.util.location;

import com.brinotro.xdd.yuan.cache.InterruptibleThread;
import com.brinotro.xdd.yuan.util.Logger;

final class LocationRequestTask extends InterruptibleThread {

    final BaiduLocationProvider owner;

    LocationRequestTask(final BaiduLocationProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(2000L);
        } catch (final InterruptedException ex) {
        }
        boolean finished = false;
        // outcome starts at 1, so leaving the loop through owner.finished reports nothing.
        int outcome = 1;
        int action = 3, retryCount = 0;
        // requestLocation(): 0 sent, 1 service not started, 2 no listener, 6 called too soon
        while (true) {
            if (finished) {
                outcome = action;
                break;
            }
            // Checked every round so that stop() or a delivered fix ends the polling.
            synchronized (owner.lock) {
                if (owner.finished) {
                    break;
                }
            }
            final int result = owner.client.requestLocation();
            switch (result) {
            case 1:
                Logger.printDebug("Service not started");
                try {
                    Thread.sleep(2000L);
                } catch (final InterruptedException ex2) {
                }
                // Codes 1 and 6 wait 2 s and count as a retry.
                action = 2;
                break;
            case 6:
                Logger.printDebug("please wait for one second");
                try {
                    Thread.sleep(2000L);
                } catch (final InterruptedException ex3) {
                }
                action = 2;
                break;
            case 0:
                action = 1;
                break;
            case 2:
                Logger.printDebug("Listener not registered");
                // Re-registers the provider as listener, then retries.
                owner.client.registerLocationListener(this.owner);
                action = 2;
                break;
            default:
                Logger.printDebug(new StringBuilder("Unknown error: ").append(result).toString());
                action = 3;
                break;
            }
            // Example: five code-1 results raise retryCount to 5 and end the loop with outcome 2,
            // which reports nothing.
            if (action != 2) {
                finished = true;
            } else {
                retryCount++;
                if (retryCount >= 5) {
                    finished = true;
                } else {
                    finished = false;
                }
            }
        }
        if (outcome == 3) {
            owner.setResult(false, null, null, null);
            owner.listener.onLocationResult(owner);
            owner.stop();
        }
    }

}
