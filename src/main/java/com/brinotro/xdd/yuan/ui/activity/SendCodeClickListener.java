/*
 * Calls startBindActivity with type 1 on click, while ResendCodeClickListener uses type 2.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SendCodeClickListener implements View.OnClickListener
{
    final SecurityActivity activity;

    SendCodeClickListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.startBindActivity(1);
    }
}
