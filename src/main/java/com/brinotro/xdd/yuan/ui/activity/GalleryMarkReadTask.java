/*
 * Background task that wraps activity.studentId in a one-element set and passes it to
 * UserListRequest.preloadUsers with true, so a single student goes through the batch preload call.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.HashSet;
import java.util.Set;

final class GalleryMarkReadTask extends BackgroundTask {
    final GalleryCoverIconActivity activity;

    GalleryMarkReadTask(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void execute() throws Exception {
        final Set<String> studentIds = new HashSet<String>();
        studentIds.add(activity.studentId);
        UserListRequest.preloadUsers(studentIds, true);
    }
}
