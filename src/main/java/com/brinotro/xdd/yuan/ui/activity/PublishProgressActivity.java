/*
 * Lists the notes returned by NoteStore.findAllOfType and updates each row's progress from
 * PublishService progress broadcasts. ProgressReceiver is registered only between onResume and
 * onPause, so broadcasts sent while the screen is paused are not applied, and onPause also drops
 * the adapter's stored progress. Deleting a draft removes the note, its saved progress entry and
 * its row, and records its combined id. finish() returns the recorded ids with RESULT_OK, or
 * RESULT_CANCELED when nothing was deleted. Cancelling a row stops its task, resets the row's
 * progress and starts the publish service again.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.HttpException;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.PublishProgressAdapter;
import com.brinotro.xdd.yuan.ui.adapter.PublishProgressAdapter.NoteItem;
import com.brinotro.xdd.yuan.ui.adapter.PublishProgressAdapter.ViewHolder;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class PublishProgressActivity extends BaseActivity {

    private static final String TAG = PublishProgressActivity.class
            .getSimpleName();

    private ListView progressList;

    PublishProgressAdapter adapter;

    /**
     * Matches only ACTION_PROGRESS; onReceive still checks the action before reading any extras.
     */
    private IntentFilter filter = new IntentFilter(PublishService.ACTION_PROGRESS);

    private ProgressReceiver receiver = new ProgressReceiver();

    /**
     * Combined ids of drafts deleted on this screen, handed back to the caller by finish().
     */
    ArrayList<String> resultPaths = new ArrayList<String>();

    boolean draftLoaded = false;

    /** Deletes the draft at the given position and records it for the result. */
    static void deleteDraft(PublishProgressActivity activity, int position) {
        // -1 is the value onCreateDialog reads when the dialog arguments carry no position, so
        // such a dialog deletes nothing.
        if (position != -1) {
            NoteItem item = activity.adapter.getEntry(position);
            if (item != null) {
                NoteStore.deleteNote(item.id);
                // Drops the progress saved for this note, which status 1 broadcasts would
                // otherwise read back and bind.
                DictionaryDao.removeDictionary("com.brinotro.dictionary.key.publish_progress", item.id);
                activity.adapter.removeItem(item);
                activity.adapter.notifyDataSetChanged();
                // Each deleted draft is recorded as creation time plus id so that finish() can report it;
                // one entry is enough to turn the result into RESULT_OK.
                activity.resultPaths.add(NoteIdUtils.combineIdWithSuffix(item.createTime, item.id));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_progress_activity);
        // Skips the rest of setup when the base class flags that the layout failed, since the
        // views looked up below would not exist.
        if (contentViewFailed) {
            return;
        }
        TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(
                3,
                null,
                R.drawable.ic_homepage,
                getString(R.string.publish_progress_title),
                null
        );
        titleBar.setActionListener(new PublishProgressTitleBarListener(this));
        progressList = (ListView) findViewById(R.id.progress_draft_list);
        adapter = new PublishProgressAdapter(this);
        progressList.setAdapter(adapter);
        progressList.setClickable(false);
        progressList.setOnItemClickListener(new PublishProgressItemClickListener(this));
        // Drafts load once here; afterwards the list reloads only when a status 2 broadcast
        // arrives.
        loadDrafts();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 12:
                // The row position comes from the dialog arguments and is handed to the item
                // listener unchanged.
                int position = args.getInt("com.brinotro.xdd.yuan.Int", -1);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(R.array.publish_progress_dialog,
                        new PublishProgressDialogListener(this, position));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause so the receiver is attached only while the
        // screen is in the foreground.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        // Clears the progress the adapter holds in memory; rows are rebound from later broadcasts.
        adapter.clearStoredProgress();
    }

    @Override
    public void finish() {
        if (null != resultPaths && 0 < resultPaths.size()) {
            Intent result = new Intent();
            result.putStringArrayListExtra("com.brinotro.xdd.yuan.String", resultPaths);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
        // Called after super.finish() so the slide-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
    }

    private void loadDrafts() {
        // available note
        List<Note> notes = NoteStore.findAllOfType();
        // With no notes the list is only hidden; the adapter keeps whatever notes it was last
        // given.
        if (null != notes && 0 < notes.size()) {
            progressList.setVisibility(View.VISIBLE);
            adapter.setNotes(notes);
            adapter.notifyDataSetChanged();
        } else {
            progressList.setVisibility(View.GONE);
        }

    }

    public final void cancelPublish(int position) {
        NoteItem item = adapter.getEntry(position);
        if (item != null) {
            PublishService.cancelTask(item.id);
            // ListView holds views only for visible rows, so the child index is the adapter
            // position minus the first visible position; for example position 7 with first visible
            // 5 gives child 2.
            View view = progressList.getChildAt(position - progressList.getFirstVisiblePosition());
            ViewHolder holder = (ViewHolder) view.getTag();
            // Progress -1 is the same value the failure branch binds after a task stops.
            adapter.bindProgress(item.id, holder, -1);

            // The service is started again once the cancelled task has been removed.
            XddApp.startPublishService();
        }
    }

    private final class ProgressReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PublishService.ACTION_PROGRESS)) {
                int status = intent.getIntExtra(PublishService.EXTRA_STATUS, -1);
                // Broadcasts without a status are ignored.
                if (status == -1) {
                    return;
                }
                String id = intent.getStringExtra(PublishService.EXTRA_NOTE_ID);
                int progress = intent.getIntExtra(PublishService.EXTRA_PROGRESS, 0);
                int position = adapter.getPositionOf(id);
                // Notes not in the adapter, or rows scrolled off screen, are skipped; only visible
                // rows are updated.
                if (position == -1) {
                    return;
                }
                View view = progressList.getChildAt(position - progressList.getFirstVisiblePosition());
                if (view == null) {
                    return;
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                switch (status) {
                    case 1:
                        // Status 1 binds the progress saved in DictionaryDao for this note instead
                        // of the broadcast's progress extra.
                        adapter.bindProgress(id, holder, DictionaryDao.getIntValue("com.brinotro.dictionary.key.publish_progress", id));
                        break;

                    case 2:
                        // remove current progress
                        DictionaryDao.removeDictionary("com.brinotro.dictionary.key.publish_progress", id);
                        // reload the list
                        loadDrafts();
                        break;

                    case 3:
                    case 4:
                        // Statuses 3 and 4 share this path, and an HTTP 401 recorded by the
                        // service for this note is passed to handleError before the row is reset.
                        if (PublishService.getStatusCode(id) == 401) {
                            // unauthorized
                            handleError(401, new HttpException(401, (Exception) null), -1);
                        }
                        adapter.clearStoredProgress();
                        adapter.bindProgress(id, holder, -1);
                        break;

                    case 5:
                        // Status 5 binds the broadcast's progress value, which is 0 when the extra
                        // is missing.
                        adapter.bindProgress(id, holder, progress);
                        break;
                }
            }
        }

    }

}
