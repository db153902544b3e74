/*
 * Starts a tap-to-focus only when the camera is open, captureState is 1 and focus is supported,
 * and shows the focusing state until the callback reports back.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class CameraFocusClickListener implements View.OnClickListener {

    final CameraActivity activity;

    CameraFocusClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.camera == null || activity.captureState != 1) {
            return;
        }
        if (!CameraActivity.CameraHelper.isFocusSupported()) {
            return;
        }
        activity.startFocusing();
        try {
            activity.camera.autoFocus(new CameraAutoFocusCallback(this));
        } catch (Exception e) {
            activity.showFocused();
        }
    }

}
