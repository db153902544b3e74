/*
 * A click handler on FirstSignInActivity that opens EditKindgergartenActivity with a plain
 * explicit intent carrying no extras. This handler does not finish FirstSignInActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class FirstSignInCreateClickListener implements View.OnClickListener {
    final FirstSignInActivity activity;
    
    FirstSignInCreateClickListener( final FirstSignInActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        final Intent intent = new Intent( this.activity, EditKindgergartenActivity.class );
        this.activity.startActivity( intent );
    }
}
