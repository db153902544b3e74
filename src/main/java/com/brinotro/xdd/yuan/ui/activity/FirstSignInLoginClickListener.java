/*
 * Opens SignInActivity from FirstSignInActivity with the boolean extra com.brinotro.xdd.show_intro
 * set to true, unlike the create button, which sends no extras.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class FirstSignInLoginClickListener implements View.OnClickListener {
    final FirstSignInActivity activity;
    
    FirstSignInLoginClickListener( final FirstSignInActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        final Intent intent = new Intent( this.activity, SignInActivity.class );
        intent.putExtra( "com.brinotro.xdd.show_intro", true );
        this.activity.startActivity( intent );
    }
}
