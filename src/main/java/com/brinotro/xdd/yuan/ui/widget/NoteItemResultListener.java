/*
 * Task callback for a note view: result 0 refreshes the view, and every other code goes to the
 * activity's handleError with the exception and -1.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class NoteItemResultListener implements TaskCallback {
    final NoteItemView view;

    NoteItemResultListener(NoteItemView noteItemView) {
        this.view = noteItemView;
    }

    @Override
    public final void onResult(int result, AppException e) {
        if (result == 0) {
            this.view.refresh();
        } else {
            this.view.activity.handleError(result, e, -1);
        }
    }
}
