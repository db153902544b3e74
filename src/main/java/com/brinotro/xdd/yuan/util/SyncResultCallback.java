/*
 * Callback for a batch note request. On result code 0 it reports the request's note keys to the
 * owning NotesUpdater as updated. In every case it then ends the update.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.api.NoteBatchRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SyncResultCallback implements TaskRunner.TaskCallback {
    final NotesUpdater          owner;
    final NoteBatchRequest      request;

    SyncResultCallback(final NotesUpdater owner, final NoteBatchRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
	public final void onResult(final int result, final AppException ex) {
        // A failure code skips the notification but still reaches finishUpdate.
        if (result == 0) {
            this.owner.notifyUpdated(this.request.getNoteKeys());
        }
        this.owner.finishUpdate();
    }
}
