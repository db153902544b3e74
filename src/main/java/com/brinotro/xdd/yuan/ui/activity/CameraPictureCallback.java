/*
 * Takes the captured picture bytes and works out their rotation from the camera facing and the
 * capture orientation. It then saves them on a background task under a progress dialog, and
 * SavePhotoCallback handles the outcome.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.hardware.Camera;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.Logger;

final class CameraPictureCallback implements Camera.PictureCallback {

    final CameraActivity activity;

    CameraPictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        int rotate = activity.cameraHelper.getDisplayOrientation(activity.cameraFacing, activity.captureOrientation);
        Logger.debug("rotate: " + rotate);
        TaskRunner.TaskHandle taskHandle = TaskRunner.run(activity.new SavePictureTask(data, rotate), new SavePhotoCallback(this));
        activity.showTaskDialog(R.string.saving_photo, taskHandle, false);
        // The camera is released right after the save is queued, while the bytes travel with the
        // task.
        activity.releaseCamera();
    }

}
