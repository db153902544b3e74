/*
 * Background task that puts the activity's current note id into a one-element set and runs a
 * NoteBatchRequest for it with the flag set to true.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.HashSet;
import java.util.Set;

import com.brinotro.xdd.yuan.api.NoteBatchRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class RepostDeleteTask extends BackgroundTask {

    final RepostActivity activity;

    RepostDeleteTask(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
                // A set is built even for one note because the request takes a set of ids.
                Set<String> noteIds = new HashSet<String>();
                noteIds.add(activity.note.id);
                NoteBatchRequest request = new NoteBatchRequest(noteIds, true);
                request.execute();
    }
}
