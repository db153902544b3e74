/*
 * Reacts to the result of a class-creation task: it hides the progress dialog, then chooses a
 * toast and a follow-up by result code. Success shows a toast and closes the screen. Code 20004
 * shows the name taken from the exception and removes rows through removeCreatedRows. Code 10002
 * shows a failure toast. Code 400 appends the list entry at currentIndex to the shared buffer and
 * shows the buffer with a duplicate tip. Any other code only hides the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.List;

final class AddClassCallback implements TaskRunner.TaskCallback {
    final AddClassActivity activity;
    final StringBuffer buffer;
    final List list;

    AddClassCallback(AddClassActivity activity, StringBuffer buffer, List list) {
        this.activity = activity;
        this.buffer = buffer;
        this.list = list;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            activity.toaster.showResMessage(R.string.common_create_success, 1);
            activity.finish();
        } else if (result == 20004) {
            // For 20004 the exception message carries the duplicated name; it is shown in the
            // toast and also passed to removeCreatedRows.
            String message = error.getMessage();
            activity.toaster.showMessage(String.format(activity.getResources().getString(R.string.duplicated_class_names), message), 0);
            AddClassActivity.removeCreatedRows(activity, message);
        } else if (result == 10002) {
            activity.toaster.showResMessage(R.string.add_class_failed, 1);
        } else if (result == 400) {
            // The entry is appended with a trailing comma, then the last character is dropped: an
            // empty buffer with entry "Math" becomes "Math," and then "Math".
            buffer.append(((String) list.get(activity.currentIndex)) + ",");
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
                activity.toaster.showMessage(buffer + " " + activity.getResources().getString(R.string.dup_class_tip), 1);
            }
        }
    }
}
