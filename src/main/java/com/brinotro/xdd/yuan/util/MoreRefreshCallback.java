/*
 * Completes a refreshMore run. It reads up to 25 stored items whose combin_id sorts below the
 * boundary id captured when the run started. Each item that still resolves to a note becomes an
 * id/combinId pair, and the pairs are broadcast through NotesUpdater.notifyResult. The local query
 * runs even when the request failed, and finishUpdate then releases the updating flag.
 */
package com.brinotro.xdd.yuan.util;

import android.database.DatabaseUtils;

import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MoreRefreshCallback implements TaskRunner.TaskCallback
{
    MoreRefreshCallback(NotesUpdater owner, String oldest)
    {
        this.owner = owner;
        this.lastCombinId = oldest;
    }
    
    final NotesUpdater owner;    
    /**
     * Boundary combinId taken by refreshMore from the last non-type-1 entry of the owner's item
     * list.
     */
    final String lastCombinId; 
    
    @Override
    public final void onResult(int resultCode, AppException exception)
    {
        Logger.info(String.format("GetMore - refreshMore complete, code: %d", resultCode));
        if (resultCode != 0) 
        {
            Logger.error(String.format("%s - refreshMore failed, code:%d", owner.tag, resultCode));
        }
        // sqlEscapeString quotes the id as an SQL string literal, so the comparison is textual: an
        // id abc gives combin_id<'abc'.
        String whereSection = "combin_id<" + DatabaseUtils.sqlEscapeString(this.lastCombinId);
        List<? extends AbstractStoreItem> storeItems = owner.noteStore.queryItems(whereSection, false, 25);
        List<Map<String, String>> moreNotes = new ArrayList<Map<String, String>>();
        for (AbstractStoreItem item : storeItems)
        {
            Note note = NoteStore.findById(item.extId);
            if (null != note)
            {
                String combinId = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
                Map<String, String> idPair = new HashMap<String, String>();
                idPair.put("id", note.id);
                idPair.put("combinId", combinId);
                moreNotes.add(idPair);
            }
        }
        // acknowledged is always false here, unlike in LatestRefreshCallback.
        owner.notifyResult(resultCode, moreNotes, false);
        owner.finishUpdate();
    }
}
