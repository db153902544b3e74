/*
 * Used when taking a picture: once autofocus completes, successfully or not, it ends the focusing
 * state and takes the picture with the activity's pictureCallback.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.hardware.Camera;

final class FocusCallback implements Camera.AutoFocusCallback {

    final CameraActivity.CaptureClickListener holder;

    FocusCallback(CameraActivity.CaptureClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        holder.activity.showFocused();
        holder.activity.takePicture(holder.activity.camera, holder.activity.pictureCallback);
    }

}
