/*
 * Hides the focus indicator image when run, and does nothing if focusImage is null.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HideViewRunnable implements Runnable {

    final CameraActivity activity;

    HideViewRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.focusImage != null) {
            activity.focusImage.setVisibility(View.GONE);
        }
    }

}
