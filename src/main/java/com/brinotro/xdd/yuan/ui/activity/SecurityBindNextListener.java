/*
 * Routes the main button by bind type and step, and only after validateBindForm accepts the input.
 * Type 1 submits the email. A mobile bind whose code was already sent submits the bind. Otherwise
 * a code is requested.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SecurityBindNextListener implements View.OnClickListener {
    final SecurityBindActivity activity;

    SecurityBindNextListener(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // For type 1 the email field is validated; for any other type the number field is
        // validated.
        if (activity.validateBindForm(
                activity.type == 1 ? activity.emailEditor : activity.inputEditor,
                activity.type, activity.smsSent, activity.codeEditor)) {
            if (activity.type == 1) {
                SecurityBindActivity.submitEmail(activity);
            } else if (activity.smsSent) {
                SecurityBindActivity.submitMobileBind(activity);
            } else {
                SecurityBindActivity.requestMobileCode(activity);
            }
        }
    }
}
