package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInSubmitListener implements View.OnClickListener {
    final SignInActivity activity;
    
    SignInSubmitListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    	// Sign-in starts only after validateLogin accepts the entered fields.
    	if (SignInActivity.validateLogin(activity)) {
    		activity.signIn();
    	}
    }
}
