/*
 * Callback for a school-switch request. It dismisses the chooser popup first. On result code 0 it
 * starts HomeActivity with the flags set on the intent. On any other code it passes the code and
 * exception to the popup activity's handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;

final class SchoolSelectListener implements TaskRunner.TaskCallback {
    final SchoolChooserPopup popup;
    
    SchoolSelectListener(SchoolChooserPopup schoolchooserpopup) {
        this.popup = schoolchooserpopup;
    }
    
    public final void onResult(int taskId, AppException ex) {
        this.popup.dismiss();
        if (taskId == 0) {
            Intent localIntent = new Intent(this.popup.activity, HomeActivity.class);
            localIntent.setFlags(67108864);
            this.popup.activity.startActivity(localIntent);
        } else {
            this.popup.activity.handleError(taskId, ex, -1);
        }
    }
}
