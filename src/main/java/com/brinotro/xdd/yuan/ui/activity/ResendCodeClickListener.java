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
        // Passes 2, while the first send passes 1.
        this.activity.sendVerificationCode(2);
    }
}
