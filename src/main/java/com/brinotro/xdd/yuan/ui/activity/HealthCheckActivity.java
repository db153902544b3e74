/*
 * Lets a user record a health check for each student of one class, with the class id taken from
 * the launch intent or from saved state. Each resume, and each connectivity broadcast that reports
 * a connection, starts SyncTask. SyncTask fetches check-status ids and health records, reloads the
 * class's students from the local store and builds adapter rows under a static lock. onDataLoaded
 * then merges those rows into the adapter, switches between the list and the empty view, and
 * recomputes the three per-state counts that the description and the submit confirmation show. A
 * row's detail text is edited in MultilineEditorActivity and written back in onActivityResult,
 * matched by the student id kept in editingIndex. adjustCount shifts the counts and sets modified,
 * which makes back press ask for confirmation.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ClassStudentRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.HealthCheck;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.error.HttpException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.HealthCheckAdapter;
import com.brinotro.xdd.yuan.ui.adapter.HealthCheckAdapter.HealthCheckItem;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.ScreenUtils;
import com.brinotro.xdd.yuan.views.LettersSelectionBar;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthCheckActivity extends BaseActivity implements LettersSelectionBar.LetterSelectListener { 

    /**
     * Read as an intent extra and also used as the saved-state key for the class id.
     */
    private static final String P_CLASS_ID = "com.brinotro.xdd.yuan.String";

    /**
     * Keys for the state that onSaveInstanceState writes and that onCreate and
     * onRestoreInstanceState read back.
     */
    private static final String P_HEALTH_CHECK_LIST = "com.brinotro.xdddev.health_check_activity.health_check_list";
    private static final String P_HEALTH_CHECK_MODIFIED = "com.brinotro.xdddev.health_check_activity.health_check_modified";
    private static final String P_EDITING_POSITION = "com.brinotro.xdddev.health_check_activity.editing_position";
    private static final String P_EDITING_INDEX = "com.brinotro.xdddev.health_check_activity.editing_index";

    /**
     * Results with this request code take the detail-update branch in onActivityResult.
     */
    private static final int REQ_EDIT_HEALTH_CHECK = 50;

    /**
     * Dialog id built in onCreateDialog; onBackPressed shows it only while modified is true.
     */
    private static final int D_CONFIRM_EXIT = 10;

    /**
     * Static, so every instance of this activity shares it. SyncTask holds it for a whole load, so
     * a load started from onResume and one started by a connectivity broadcast run one after the
     * other instead of interleaving their writes to selectedIds, healthChecks and rows.
     */
    static final Object loadLock = new Object();

    /**
     * Registered in onResume and unregistered in onPause, so connectivity reloads happen only
     * between those two calls.
     */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(); 

    private String className;

    TitleActionBar titleBar;

    /**
     * Set by SyncTask when a request throws HttpException. The next load then discards what it
     * kept, and onDataLoaded and updateDescription show the failure text and keep the done action
     * disabled.
     */
    boolean loadFailed = false;

    /**
     * Set by adjustCount and restored from saved state; while true, back press shows the exit
     * confirmation.
     */
    private boolean modified = false;

    TextView descriptionView;

    TextView toastLetterView;

    ListView listView;

    TextView noItemView;

    LettersSelectionBar letterBar;

    /**
     * Left margin for the floating letter popup, taken from ScreenUtils.getDialogWidth in
     * onCreate.
     */
    private int toastLeftMargin;

    HealthCheckAdapter adapter;

    /**
     * Adapter position of the row last opened in the editor, -1 when none; onDataLoaded scrolls
     * back to it.
     */
    int editingPosition = -1;

    /**
     * User id of the student whose detail is being edited; onActivityResult finds the record by
     * this id through the adapter.
     */
    private String editingIndex = null;

    /**
     * Tallies per check state at indexes 0, 1 and 2. adapter.countByState fills them after each
     * load and adjustCount moves them; they feed the description and the submit confirmation.
     */
    int[] checkCounts = new int[]{ 0, 0, 0 };

    /**
     * SyncTask refills this list inside synchronized(students), and updateDescription reads its
     * size under the same monitor.
     */
    private final List<Student> students = new ArrayList<Student>();

    String classId;

    /**
     * Null means not loaded yet. SyncTask then fetches health records, and loadData shows the
     * progress dialog for null or empty. A non-null list, even an empty one, makes the next
     * SyncTask skip the health requests unless the last load failed.
     */
    List<HealthCheck> healthChecks = null;

    /**
     * Ids returned by the check-status request; null makes SyncTask fetch them again.
     */
    private List<String> selectedIds = null;

    /**
     * Rows built by the last SyncTask, which onDataLoaded merges into the adapter.
     */
    List<HealthCheckItem> rows = null; 

    /**
     * Asks for confirmation before submitting, filling the message with the three counts; for
     * counts {12, 3, 1} the format gets 12, 3 and 1. When no health checks are loaded (null or
     * empty), it shows a toast and no dialog.
     */
    static void showSubmitConfirmation(HealthCheckActivity activity) {
        if (activity.healthChecks != null && activity.healthChecks.size() != 0) {
            new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.check_health_confirm_message_format,
                        activity.checkCounts[0], activity.checkCounts[1], activity.checkCounts[2]))
                .setPositiveButton(R.string.common_ok, new HealthCheckSubmitListener(activity))
                .setNegativeButton(R.string.common_cancel, new HealthCheckCancelListener(activity))
                .show();
        } else {
            activity.toaster.showResMessage(R.string.check_health_no_student_selected, 0);
        }
    }

    /**
     * Applies a finished load to the UI. When rows is null or empty, the adapter keeps its current
     * items and healthChecks is unchanged. The done action is enabled only after a load that did
     * not fail and left the adapter with at least one item.
     */
    static void onDataLoaded(HealthCheckActivity activity) {
        if (activity.rows != null && activity.rows.size() > 0) {
            activity.healthChecks = activity.adapter.updateItems(activity.rows, activity.healthChecks);
        }
        activity.adapter.notifyDataSetChanged();
        activity.titleBar.setRightEnabled(!activity.loadFailed && activity.adapter.getCount() != 0);
        if (activity.adapter.getCount() == 0) {
            // The empty view appears only when the load succeeded; a failed load is reported
            // through the description instead.
            activity.noItemView.setVisibility(activity.loadFailed ? View.GONE : View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
            activity.letterBar.setVisibility(View.GONE);
            activity.healthChecks = new ArrayList<HealthCheck>();
        } else {
            activity.noItemView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
            activity.letterBar.setVisibility(View.VISIBLE);
            // Recomputing from the adapter replaces any changes adjustCount made before this
            // reload.
            activity.checkCounts = activity.adapter.countByState();
            // Return to the row that was being edited
            if (activity.editingPosition != -1) {
                activity.listView.smoothScrollToPosition(activity.editingPosition);
            }
        }
        // After the counts above, which the description shows.
        activity.updateDescription();
    }

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);

        setContentView(R.layout.health_check_activity);
        // Stops when the base class reports that the layout could not be set, so none of the view
        // lookups below run.
        if (contentViewFailed) {
            return;
        }

        classId = getIntent().getStringExtra(P_CLASS_ID);

        modified = false;
        // Saved values override the intent extra. A restored healthChecks list is non-null, so the
        // first SyncTask skips the health requests.
        if (savedinstancestate != null) {
            classId = savedinstancestate.getString(P_CLASS_ID);
            healthChecks = (List<HealthCheck>) savedinstancestate.getSerializable(P_HEALTH_CHECK_LIST);
            modified = savedinstancestate.getBoolean(P_HEALTH_CHECK_MODIFIED, false);
            editingPosition = savedinstancestate.getInt(P_EDITING_POSITION, -1);
            editingIndex = savedinstancestate.getString(P_EDITING_INDEX);
        }

        // With a null or empty class id, the activity shows a toast and finishes before any view
        // setup or loading.
        if (classId == null || classId.length() <= 0) {
            Toast.makeText(this, getString(R.string.check_health_error_no_class_specified), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The class name goes into the description; it falls back to an empty string when the
        // class is not found.
        ClassEntity classEntity = ClassDao.getClassById(classId);
        if (classEntity != null) {
            className = classEntity.name;
        } else {
            className = "";
        }

        pendingTitle = getString(R.string.check_health_title);
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        // The right action carries the done label; onDataLoaded decides whether it is enabled.
        titleBar.configure(1, null, R.drawable.ic_menu, pendingTitle, 0, getString(R.string.check_health_done), 0);
        titleBar.setActionListener(new HealthCheckTitleBarListener(this));

        descriptionView = (TextView) findViewById(R.id.health_check_desc);
        // This placeholder stays until the first updateDescription call replaces it.
        descriptionView.setText(R.string.check_health_loading);

        noItemView = (TextView) findViewById(R.id.health_check_no_item);

        listView = (ListView) findViewById(R.id.health_check_list);
        adapter = new HealthCheckAdapter(this);
        listView.setAdapter(adapter);

        letterBar = (LettersSelectionBar) findViewById(R.id.people_select_bar);
        letterBar.setOnLetterSelectedListener(this);
        letterBar.resetTextColor();

        toastLetterView = (TextView) findViewById(R.id.toastLetter);
        toastLeftMargin = ScreenUtils.getDialogWidth();
        toastLetterView.setTextSize(30);
        toastLetterView.setTypeface(Typeface.DEFAULT_BOLD);
        toastLetterView.setTextColor(Color.BLACK);
    }

    @Override
    public void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver it at once and
        // start a load alongside the one below; loadLock makes the two run in turn.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        loadData();
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is logged and pause goes on.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putString(P_CLASS_ID, classId);
        outstate.putSerializable(P_HEALTH_CHECK_LIST, (Serializable)healthChecks);
        outstate.putBoolean(P_HEALTH_CHECK_MODIFIED, modified);
        // These entries are written only when set; readers fall back to -1 and null when the keys
        // are absent.
        if (editingPosition != -1) {
            outstate.putInt(P_EDITING_POSITION, editingPosition);
        }
        if (editingIndex != null) {
            outstate.putString(P_EDITING_INDEX, editingIndex);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedinstancestate) {
        super.onRestoreInstanceState(savedinstancestate);
        // This runs after onCreate, so these values overwrite the ones onCreate read from the same
        // bundle.
        classId = savedinstancestate.getString(P_CLASS_ID);
        healthChecks = (List<HealthCheck>) savedinstancestate.getSerializable(P_HEALTH_CHECK_LIST);
        modified = savedinstancestate.getBoolean(P_HEALTH_CHECK_MODIFIED, false);
        editingPosition = savedinstancestate.getInt(P_EDITING_POSITION, -1);
        editingIndex = savedinstancestate.getString(P_EDITING_INDEX);
    }

    @Override
    public void onBackPressed() {

        // Any exception from showDialog is swallowed, and in that case back press does nothing.
        if (modified) {
            try {
                showDialog(D_CONFIRM_EXIT);
            } catch (Exception e) {
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes go to the base class, and a cancelled edit changes
        // nothing.
        if (requestCode != REQ_EDIT_HEALTH_CHECK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // The editor's text is read under the same key string as P_CLASS_ID. A missing value
        // becomes empty text, which clears the stored detail.
        String txt = "";
        if (intent != null) {
            txt = intent.getStringExtra("com.brinotro.xdd.yuan.String");
            if (txt == null) {
                txt = "";
            }
        } else {
            Logger.error("No data.");
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // The record is changed in place through the adapter's lookup by user id; this method does
        // not notify the adapter or touch modified.
        if (editingIndex != null) {
            HealthCheck check = adapter.getCheckByUserId(editingIndex);
            if (check != null) {
                check.detail = txt;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public Dialog onCreateDialog(int id) {

        // Only the exit confirmation is built here; other ids go to the base class.
        if (id == D_CONFIRM_EXIT) {
            return new AlertDialog.Builder(this)
                .setMessage(R.string.check_health_exit_confirmation)
                .setPositiveButton(R.string.check_in_out_i_will_leave, new HealthCheckExitListener(this))
                .setNegativeButton(R.string.check_in_out_stay_here, new HealthCheckDismissListener(this))
                .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * With a failed load it shows the failure text. Otherwise it formats the class name, class
     * size, adapter student count and the three counts: for example "A", 25, 20 and {15, 4, 1}.
     * When the adapter has no students, a shorter format with only the name and class size is
     * used. EmotionHelper sets the resulting text.
     */
    final void updateDescription() {
        if (!loadFailed) {
            int total = adapter.getStudentCount();
            int classSize;
            synchronized (students) {
                classSize = students.size();
            }
            if (total != 0) {
                String description = getString(R.string.check_health_desc_format,
                        className, classSize, total,
                        checkCounts[0],
                        checkCounts[1],
                        checkCounts[2]);
                EmotionHelper.setEmoticonText(descriptionView, description);
            } else {
                String description = getString(R.string.check_health_desc_empty_format,
                        className, classSize);
                EmotionHelper.setEmoticonText(descriptionView, description);
            }
        } else {
            descriptionView.setText(R.string.check_in_out_failed_to_load_kids);
        }
    }

    /**
     * Each call starts a new SyncTask. The blocking progress dialog appears only when nothing is
     * loaded, so reloads after a resume or a reconnect run over the list already shown.
     */
    private void loadData() {
        TaskHandle task = TaskRunner.run(new SyncTask(), new HealthCheckLoadCallback(this));
        if (healthChecks == null || healthChecks.size() <= 0) {
            showTaskDialog(R.string.check_health_loading, task, true);
        }
    }

    private final class ConnectivityReceiver extends BroadcastReceiver { 

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads only when the broadcast does not report lost connectivity; a missing extra
            // counts as connected.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (!noConnectivity) {
                    loadData();
                }
            }
        }
    }

    private final class SyncTask extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            synchronized (loadLock) {
                // Drop the partial results of a failed load and fetch again
                if (loadFailed) {
                    selectedIds = null;
                    healthChecks = null;
                }
                // Cleared before the requests so that only this run's failures count. For example,
                // a failed run leaves empty lists and loadFailed true; the next run nulls both
                // lists and fetches them again.
                loadFailed = false;
                if (selectedIds == null) {
                    ClassStudentRequest request1 = ClassStudentRequest.ofCheckStatus(classId);
                    try {
                        request1.execute();
                        selectedIds = request1.getUserIds();
                    } catch (HttpException e) {
                        // An empty list stands in so that rows can still be built from the
                        // students.
                        loadFailed = true;
                        selectedIds = new ArrayList<String>();
                    }
                }
                if (healthChecks == null) {
                    // Both requests must succeed. If either throws, the load is marked failed and
                    // the health list is left empty; only request3's health checks are kept.
                    StudentRequest request2 = StudentRequest.createClassList(classId);
                    ClassStudentRequest request3 = ClassStudentRequest.ofHealth(classId);
                    try {
                        request2.execute();
                        request3.execute();
                        healthChecks = request3.getHealthChecks();
                    } catch (HttpException e) {
                        loadFailed = true;
                        healthChecks = new ArrayList<HealthCheck>();
                    }
                }

                // Students always come from the local store, whatever the requests returned.
                synchronized (students) {
                    students.clear();
                    students.addAll(StudentDao.findClassStudents(classId));
                }

                // buildItems always gets a non-null id list here, even when no fetch happened.
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }

                rows = adapter.buildItems(students, healthChecks, selectedIds);
            }
        }
    }

    /**
     * Positions without an item are ignored. Otherwise the position and the student's user id are
     * stored before the editor starts, so that onActivityResult and onDataLoaded can use them. The
     * editor is prefilled with the current detail and limited to 500 characters.
     */
    public final void editHealthCheck(int position) {
        HealthCheckItem item = adapter.getItemAt(position);
        if (item == null) {
            return;
        }
        editingPosition = position;
        editingIndex = item.check.userId;

        Intent intent =new Intent(this, MultilineEditorActivity.class);
        intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.title_text", getString(R.string.check_health_edit_title));
        intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.brief_text", getString(R.string.check_health_edit_brief_format, item.name));
        intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text", getString(R.string.check_health_edit_hint));
        intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.input_text", item.check.detail);
        intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", 500);
        startActivityForResult(intent, REQ_EDIT_HEALTH_CHECK);    
    }

    /**
     * Moves one unit from state from to state to, skipping any index outside 0 to 2. For example,
     * {10, 2, 0} with adjustCount(0, 2) becomes {9, 2, 1}, and adjustCount(-1, 1) only increments
     * index 1. The description is refreshed and modified is set.
     */
    public final void adjustCount(int from, int to) {
        if (from >= 0 && from < 3)
            checkCounts[from]--;
        if (to >= 0 && to < 3)
            checkCounts[to]++;
        updateDescription();
        modified = true;
    }

    @Override
    public final void onLetterChanged(char sign, int positionY) {
        if (toastLetterView.getVisibility() == View.VISIBLE) {
            toastLetterView.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toastLetterView.getLayoutParams();
        params.leftMargin = toastLeftMargin;
        // '#' and 'z' get a larger upward offset
        boolean isEqual = true;
        if (sign == '#') {
            isEqual = true;
        } else {
            if (Character.toLowerCase(sign) == 'z') {
                isEqual = true;
            } else {
                isEqual = false;
            }
        }
        // For positionY 200, '#', 'z' and 'Z' place the popup at top margin 160, and every other
        // letter places it at 190.
        if (isEqual) {
            params.topMargin = positionY - 40;
        } else {
            params.topMargin = positionY - 10;
        }
        toastLetterView.setLayoutParams(params);

        toastLetterView.setText(String.valueOf(sign));
        toastLetterView.setVisibility(View.VISIBLE);

        XddApp.mainHandler.postDelayed(new HealthCheckHideLoadingRunnable(this), 400L);

        int position = adapter.getLetterPosition(sign);
        // -1 means the adapter has no row for this letter. Positions outside the adapter's count
        // are also ignored.
        if (position != -1) {
            if (position >= 0 && position < adapter.getCount()) {
                listView.setSelection(position);
            }
        }
    }

    @Override
    public final void onSelectionReleased() {
        // Called when the letter bar reports the selection released; it hides the popup.
        toastLetterView.setVisibility(View.GONE);
    }
}
