package com.brinotro.xdd.yuan.ui.activity;

/**
 * Runs the splash activity's static startNextActivity step for the captured activity.
 */
final class SplashRunnable implements Runnable {

    private final SplashActivity activity;

    SplashRunnable(SplashActivity a) {
        activity = a;
    }

    @Override
    public final void run() {
        com.brinotro.xdd.yuan.ui.activity.SplashActivity.startNextActivity(activity);
    }

}
