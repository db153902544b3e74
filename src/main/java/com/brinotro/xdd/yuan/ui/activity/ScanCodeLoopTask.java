/*
 * Background task that keeps sending a cancel QrCodeRequest for the scanned text until the request
 * reports state 2, saving each reported state in the activity's pendingAction.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.QrCodeRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ScanCodeLoopTask extends BackgroundTask {

    final ScanCodeCaptureActivity activity;

    ScanCodeLoopTask(ScanCodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        while (activity.pendingAction != 2) {
            QrCodeRequest request = QrCodeRequest.createCancel(activity.resultText);
            request.execute();
            activity.pendingAction = request.getState();
        }
    }
}
