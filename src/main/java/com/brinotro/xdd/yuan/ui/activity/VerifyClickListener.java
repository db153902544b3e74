/*
 * Submits the phone account only after validateBindTarget accepts accountInput with type 3. If
 * validation fails, nothing is sent.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class VerifyClickListener implements View.OnClickListener
{
    final SecurityActivity activity;

    VerifyClickListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (this.activity.validateBindTarget(this.activity.accountInput, 3))
        {
            this.activity.submitPhoneAccount();
        }
    }
}
