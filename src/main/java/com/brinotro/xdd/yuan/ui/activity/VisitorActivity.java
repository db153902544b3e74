/*
 * Shows the visitors or likers of a note in a list that loads more when scrolled to the bottom.
 * onCreate reads the note key, list type and count from the intent extras, builds the title, and
 * wires the adapter, VisitorRefreshListener and VisitorItemClickListener. It then starts the first
 * load through getDialogContext. That method uses the loading flag under a static lock, so a call
 * made while loading is true returns without starting a task. VisitorResultCallback receives each
 * VisitorLoadTask result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.NoteVisitRequest;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.VisitorListAdapter;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class VisitorActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    
    PullToRefreshListView listView;
    
    boolean hasAdapter;
    VisitorListAdapter adapter;
    final List<NoteVisitRequest.VisitEntry> visitors = new ArrayList<NoteVisitRequest.VisitEntry>();
    
    Note note;
    String userId;
    int type; 
    boolean loading = false;
    static final Object LOCK = new Object();

    private TitleActionBar titleBar;

    private int visitorCount = 0;
    private int likerCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor_activity);
        // Stops setup when the layout could not be set, leaving the activity open without the rest
        // of its views.
        if (contentViewFailed) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("com.brinotro.xdd.yuan.String");
            // The String extra is stored as userId but looked up as a note id, and a note that is
            // not found finishes the activity below.
            note = NoteStore.findById(userId);
            // Type 1 lists visitors, any other type lists likers
            type = bundle.getInt("com.brinotro.xdd.yuan.Type", 1);
            // Only the count for the chosen type is read, and the other count stays 0. For
            // example, type 2 with Int 7 gives likerCount 7 and a likers title formatted with 7.
            if (type == 1) {
                visitorCount = bundle.getInt("com.brinotro.xdd.yuan.Int", 0);
            } else {
                likerCount = bundle.getInt("com.brinotro.xdd.yuan.Int", 0);
            }
        }
        // Also reached when there are no extras, because note then stays null.
        if (note == null) {
            finish();
            return;
        }
        if (type == 1) {
            pendingTitle = String.format(getString(R.string.visitor_title_visitors), visitorCount);
        } else {
            pendingTitle = String.format(getString(R.string.visitor_title_likers), likerCount);
        }
        titleBar = (TitleActionBar) findViewById(R.id.visitor_list_title);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, getResources().getString(R.string.common_back), 0, pendingTitle, null);
        this.listView = (PullToRefreshListView) findViewById(R.id.visitor_list);
        // Pull-down is disabled, so only load-more at the bottom of the list can ask for further
        // pages.
        listView.setPullRefreshEnabled(false);
        listView.setLoadMoreEnabled(true);
        hasAdapter = true;
        adapter = new VisitorListAdapter(this);
        listView.setAdapter(adapter);
        listView.onRefreshListener = new VisitorRefreshListener(this);
        listView.setOnItemClickListener(new VisitorItemClickListener(this));
        getDialogContext();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public final void onButtonClicked(int buttonType) {
        switch (buttonType) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    final void getDialogContext() {
        // loading is checked and set in one synchronized step so two calls cannot both start a
        // task. The static LOCK is shared by every instance of this activity.
        synchronized (LOCK) {
            if (loading) {
                return;
            }
            loading = true;
        }
        VisitorLoadTask task = new VisitorLoadTask(this);
        VisitorResultCallback callback = new VisitorResultCallback(this);
        // The task handle is registered with the activity through addTask.
        addTask(TaskRunner.run(task, callback));
    }
}
