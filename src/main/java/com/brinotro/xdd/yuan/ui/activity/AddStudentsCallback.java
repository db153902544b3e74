/*
 * Receives the add-students task's result on the main thread and turns each result code into an
 * action on AddClassActivity, using the buffer and row list it was given to name duplicated
 * students.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.HashMap;

final class AddStudentsCallback implements TaskRunner.TaskCallback {

    private final AddClassActivity activity;
    private final java.lang.StringBuffer buffer;
    private final java.util.List list;

    AddStudentsCallback(AddClassActivity a, java.lang.StringBuffer b, java.util.List l) {
        activity = a;
        buffer = b;
        list = l;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        // The progress dialog is hidden first, whatever the code; codes other than the four below
        // do nothing more.
        activity.hideProgressDialog();
        if (error_code == 0) {
            activity.toaster.showResMessage(R.string.common_create_success, android.widget.Toast.LENGTH_LONG);
            // Success closes the screen right after the toast.
            activity.finish();
        } else if (error_code == 20004) {
            // TaskHandle pairs every non-zero code with an exception, so e is set here; its
            // message is used as the duplicated name and passed on to removeCreatedRows.
            String name = e.getMessage();
            activity.toaster.showMessage(String.format(activity.getResources().getString(R.string.duplicated_student_names), name), android.widget.Toast.LENGTH_SHORT);
            com.brinotro.xdd.yuan.ui.activity.AddClassActivity.removeCreatedRows(activity, name);
            // Only this code turns the title bar's right button back on.
            activity.titleBar.setRightEnabled(true);
        } else if (error_code == 10002) {
            activity.toaster.showResMessage(R.string.add_class_failed, android.widget.Toast.LENGTH_LONG);
        } else if (error_code == 400) {
            // Code 400 adds the current row's name and a trailing comma, which is then trimmed: a
            // buffer "Ann," plus "Bo," shows as "Ann,Bo".
            buffer.append((String) ((HashMap) list.get(activity.currentIndex)).get("name") + ",");
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
                activity.toaster.showMessage(String.format(activity.getString(R.string.duplicated_student_names), buffer), android.widget.Toast.LENGTH_LONG);
            }
        }
    }

}
