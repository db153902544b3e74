/*
 * Requests a mobile verification code only when validateBindTarget accepts the number field for
 * the current type; when it is rejected, nothing is sent.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SecurityBindSubmitListener implements View.OnClickListener {
    final SecurityBindActivity activity;

    SecurityBindSubmitListener(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.validateBindTarget(activity.inputEditor, activity.type)) {
            SecurityBindActivity.requestMobileCode(activity);
        }
    }
}
