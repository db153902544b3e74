/*
 * Handles completion of a SurveyChooseClassActivity task. The progress dialog is hidden first on
 * every outcome. Code 0 then reloads the classes, and any other code goes to handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SurveyChooseClassResultCallback implements TaskRunner.TaskCallback {

    final SurveyChooseClassActivity activity;

    SurveyChooseClassResultCallback(SurveyChooseClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        activity.hideProgressDialog();
        if (errorCode == 0) {
            activity.reloadClasses();
        } else {
            activity.handleError(errorCode, error, -1);
        }
    }
}
