/*
 * Receives the result of a tap-to-focus request and ends the focusing state, whether or not the
 * focus succeeded.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.hardware.Camera;

final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

    final CameraFocusClickListener holder;

    CameraAutoFocusCallback(CameraFocusClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        holder.activity.showFocused();
    }

}
