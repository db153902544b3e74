/*
 * A main-thread Handler for EditKindgergartenActivity. A message whose what is 1 advances the
 * countdown through updateCountdown and returns. Every other message falls through to the default
 * Handler handling.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Handler;
import android.os.Message;

final class EditKindergartenHandler extends Handler {
    final EditKindgergartenActivity activity;
    
    EditKindergartenHandler( final EditKindgergartenActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage( final Message message ) {
        if ( message.what == 1 ) {
            EditKindgergartenActivity.updateCountdown( this.activity );
            return;
        }
        super.handleMessage( message );
    }
}
