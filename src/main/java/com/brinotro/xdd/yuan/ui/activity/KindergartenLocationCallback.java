package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.AppLocationManager;

/**
 * Receives a location result and posts it to the main handler to be applied there.
 */
final class KindergartenLocationCallback implements AppLocationManager.LocationCallback {
    final EditKindgergartenActivity.LocationListenerTask holder;
    
    KindergartenLocationCallback( final EditKindgergartenActivity.LocationListenerTask holder ) {
        this.holder = holder;
    }
    
    @Override
    public final void onLocationResult( final Float latitude, final Float longitude, final String s ) {
        // Cancellation is checked only before posting, so cancelling afterwards does not stop the
        // queued runnable.
        if ( !this.holder.isClosed() ) {
            XddApp.mainHandler.post( new KindergartenLocationResultRunnable( this, latitude, longitude ) );
        }
    }
}
