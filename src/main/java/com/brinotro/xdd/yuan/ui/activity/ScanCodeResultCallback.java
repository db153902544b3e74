/*
 * On success, quits the activity's handler and redraws the viewfinder, stops the ambient light
 * manager and the camera, removes the activity as a surface callback if it holds no surface, and
 * starts scan analysis again.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ScanCodeResultCallback implements TaskRunner.TaskCallback {

    final ScanCodeCaptureActivity activity;

    ScanCodeResultCallback(ScanCodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int err, AppException error) {
        activity.hideProgressDialog();

        if (err == 0) {
            // If the handler is null, quitting it and redrawing the viewfinder are both skipped.
            if (activity.handler != null) {
                activity.handler.quit();
                activity.drawViewfinder();
            }
            activity.ambientLightManager.stop();
            activity.cameraManager.close();
            if (!activity.hasSurface) {
                SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.preview_view);
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.removeCallback(activity);
            }
            // Any other code goes to handleError and leaves the camera as it is.
            activity.startScanAnalysis();
        } else {
            activity.handleError(err, error, -1);
        }
    }
}
