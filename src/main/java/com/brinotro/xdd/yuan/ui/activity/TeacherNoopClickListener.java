/*
 * Click handler that does nothing, so the view it is set on accepts clicks with no effect.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class TeacherNoopClickListener implements View.OnClickListener {

    final TeacherActivity activity;

    TeacherNoopClickListener(TeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        /* noop */
    }
}
