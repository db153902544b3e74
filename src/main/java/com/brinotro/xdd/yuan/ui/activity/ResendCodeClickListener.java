/*
 * Calls startBindActivity on click with a different type from SendCodeClickListener, which passes
 * 1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ResendCodeClickListener implements View.OnClickListener
{
    final SecurityActivity activity;

    ResendCodeClickListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Type 2 opens the mobile binding screen.
        this.activity.startBindActivity(2);
    }
}
