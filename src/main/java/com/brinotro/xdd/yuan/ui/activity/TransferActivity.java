package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.TransferClassAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * Moves a kid to another class of the current school. The list holds every class but the kid's
 * own; the class tapped is confirmed, the kid moved, and its id handed back to the caller as the
 * class_id extra.
 */
public class TransferActivity extends BaseActivity {

    String studentId;

    /**
     * The kid's class now, the one the transfer starts from.
     */
    String classId;

    /**
     * The class picked in the list, which the transfer moves the kid to. TransferItemClickListener
     * sets it, and the request and the result read it under this name.
     */
    String schoolId;

    TransferClassAdapter adapter;

    /**
     * Asks before the kid is moved to the class tapped.
     */
    static void selectClass(TransferActivity activity, ClassEntity clazz) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.transfer_activity_confirm_format, clazz.name))
                .setPositiveButton(R.string.common_ok, new TransferConfirmDialogListener(activity))
                .setNegativeButton(R.string.common_cancel, new TransferDismissListener(activity))
                .show();
    }

    /**
     * Runs the transfer behind a progress dialog; TransferResultCallback ends the screen on
     * success.
     */
    static void transferStudent(TransferActivity activity) {
        TaskRunner.TaskHandle task = TaskRunner.run(new TransferBackgroundTask(activity),
                new TransferResultCallback(activity));
        activity.addTask(task);
        activity.showTaskDialog(R.string.common_processing, task, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        if (contentViewFailed) {
            return;
        }

        // Both the kid and its class come from EditStudentProfileActivity; without either there is
        // nothing to move.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentId = extras.getString("com.brinotro.xdd.medal_grid.student_id");
            classId = extras.getString("com.brinotro.xdd.yuan.String");
        }
        if (studentId == null || classId == null) {
            finish();
            return;
        }

        pendingTitle = getString(R.string.student_edit_transfer_class);
        TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);
        titleBar.setActionListener(new TransferTitleBarListener(this));

        ListView listView = (ListView) findViewById(R.id.transfer_class_list);
        listView.setEmptyView(findViewById(R.id.transfer_class_empty));
        adapter = new TransferClassAdapter(classId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TransferItemClickListener(this));
    }
}
