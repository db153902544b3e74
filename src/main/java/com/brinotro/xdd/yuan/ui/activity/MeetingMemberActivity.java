/*
 * Shows a list of the members of one meeting note. The screen closes at once if the note id is
 * missing or unknown. onCreate wires the title bar, adds an expired notice as a list header when
 * the note's event has passed, attaches an empty adapter and starts a background load under a
 * progress dialog. The left title bar button closes the screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.MeetingMemberAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.List;

/**
 * Lists the members of the meeting note whose id comes in the "com.brinotro.xdd.yuan.String" extra.
 */
public class MeetingMemberActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    private TitleActionBar titleBar;

    /**
     * Looked up from NoteStore by the id in the extras; when it stays null the activity finishes
     * before any view is set up.
     */
    Note note;

    private ListView listView;

    MeetingMemberAdapter adapter;

    List<MeetingMemberAdapter.ListItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meeting_member_activity);

        if (contentViewFailed) {
            return;
        }

        Bundle unpackOptionsBundle = getIntent().getExtras();
        if (unpackOptionsBundle != null) {
            String noteId = unpackOptionsBundle.getString("com.brinotro.xdd.yuan.String");
            if (noteId != null) {
                note = NoteStore.findById(noteId);
            }
        }

        if (note == null) {
            finish();
            return;
        }

        pendingTitle = getString(R.string.meeting_members);
        titleBar = (TitleActionBar) findViewById(R.id.meeting_member_list_title);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);

        listView = (ListView) findViewById(R.id.meeting_member_list);

        // The list is made non-clickable.
        listView.setClickable(false);

        // The header is added before setAdapter, because older Android releases reject
        // addHeaderView once an adapter is set.
        if (note.isEventExpired()) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, since the ListView takes ownership when it is added as a
            // header.
            View view = layoutInflater.inflate(R.layout.meeting_member_header, null, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_statistic);
            textView.setText(R.string.meeting_expired);
            listView.addHeaderView(view);
        }

        adapter = new MeetingMemberAdapter(this);
        listView.setAdapter(adapter);

        // The load task and its result callback both receive this activity; the handle is
        // registered and tied to the loading dialog.
        TaskRunner.TaskHandle task = TaskRunner.run(new MeetingMemberLoadTask(this),
                new MeetingMemberResultCallback(this));

        addTask(task);
        int textId = R.string.loading_label;
        showTaskDialog(textId, task, true);
    }

    /**
     * Only the left target is handled; clicks on any other target are ignored.
     */
    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            finish();
        }
    }
}
