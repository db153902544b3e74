/*
 * Completes a refreshFracture run. It logs any non-zero result code, broadcasts the note pages
 * held by the finished request through the owning NotesUpdater, and then releases the shared
 * updating flag.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.api.NoteListRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.error.AppException;

final class FractureRefreshCallback implements TaskRunner.TaskCallback
{
    FractureRefreshCallback(NotesUpdater owner, NoteListRequest req) 
    {
        this.owner = owner;
        this.request = req;
    }
    
    final NotesUpdater owner;
    final NoteListRequest request;

    @Override
    public final void onResult(int resultCode, AppException exception)
    {
        if (resultCode != 0)
        {
            Logger.error(String.format("%s - refreshFracture failed, code:%d", owner.tag, resultCode));
        }
        owner.notifyResult(resultCode, this.request.getNotePages(), false);
        // Must come after notifyResult: until it runs, the static updating flag stays set and
        // every later refresh is refused.
        owner.finishUpdate();
    }
}
