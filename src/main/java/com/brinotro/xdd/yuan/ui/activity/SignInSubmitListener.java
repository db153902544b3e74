package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInSubmitListener implements View.OnClickListener {
    final SignInActivity activity;
    
    SignInSubmitListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    	// Sign-in starts only after validateInput accepts the entered fields.
    	if (activity.validateInput()) {
    		activity.signIn();
    	}
    }
}
