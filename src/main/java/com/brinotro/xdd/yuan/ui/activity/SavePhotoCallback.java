/*
 * Finishes the photo save started by CameraPictureCallback by hiding the progress dialog. It then
 * calls onPictureSaved on status 0 and onPictureSaveFailed on any other status.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SavePhotoCallback implements TaskRunner.TaskCallback {

    final CameraPictureCallback holder;

    SavePhotoCallback(CameraPictureCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void onResult(int statusCode, AppException tie) {
        try {
            holder.activity.hideProgressDialog();
            if (statusCode == 0) {
                holder.activity.onPictureSaved();
            } else {
                holder.activity.onPictureSaveFailed();
            }
        } catch (Exception e) {
            holder.activity.finish();
            Toast.makeText(holder.activity, R.string.camera_save_picture_failed, Toast.LENGTH_LONG).show();
        }
    }

}
