package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class NoteItemSaveResultListener implements TaskCallback {
    final NoteItemView view;

    NoteItemSaveResultListener(NoteItemView noteItemView) {
        this.view = noteItemView;
    }

    @Override
    public final void onResult(int result, AppException e) {
        // 0 refreshes the visitors, 404 is handled apart through notifyNoteChanged, and every other code
        // goes to handleError.
        if (result == 0) {
            this.view.refreshVisitors();
        } else if (result == 404) {
            this.view.notifyNoteChanged();
        } else {
            this.view.activity.handleError(result, e, -1);
        }
    }
}
