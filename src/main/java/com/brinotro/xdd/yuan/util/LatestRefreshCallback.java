/*
 * Completes a refreshLatest run. It reads the store's recent items back from the local database,
 * turns each one that still resolves to a note into an id/combinId pair, and broadcasts them
 * through NotesUpdater.notifyResult. It then calls finishUpdate, which releases the updating flag.
 * The database is read whether or not the request succeeded.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LatestRefreshCallback implements TaskRunner.TaskCallback 
{
    final NotesUpdater owner;
    
    LatestRefreshCallback(NotesUpdater owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onResult(int resultCode, AppException exception)
    {
        boolean acknowledged = true;
        if (resultCode == 0)
        {
            // On success the owner's item list is replaced with an empty list before notifyResult
            // searches it to classify each entry.
            owner.items = new ArrayList<NoteStoreItem>();
        }
        else
        {
            Logger.error(String.format("%s - refresh failed, code: %d", owner.tag, resultCode));
            acknowledged = false;
        }

        List<? extends AbstractStoreItem> storeItems = owner.noteStore.listRecent();

        List<Map<String, String>> notes = new ArrayList<Map<String, String>>();

        for (AbstractStoreItem item : storeItems)
        {
            // Store items whose note can't be found are skipped, so the broadcast list can be
            // shorter than storeItems.
            Note note = NoteStore.findById(item.extId);
            if (null != note)
            {
                String combinId = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
                Map<String, String> idPair = new HashMap<String, String>();
                idPair.put("id", note.id);
                idPair.put("combinId", combinId);
                notes.add(idPair);
            }
        }
        // acknowledged is false only when the request failed.
        owner.notifyResult(resultCode, notes, acknowledged);

        owner.finishUpdate();
    }
}
