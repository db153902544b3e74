/*
 * Handles draft attachment rows for notes. Lookup and delete key on note_id and do nothing for a
 * null or empty id. saveOrUpdate keys on file_path instead.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.NoteDraftFile;

import java.util.List;

/**
 * Note draft file local database operations.
 * Provides a data access layer for the presentation code to query/insert/update NoteDraftFile entities.
 */
public final class NoteDraftFileStore extends EntityDao {

    public static List<NoteDraftFile> findByNoteId(String noteId) {
        if (noteId == null || noteId.length() <= 0) {
            // A missing id returns null rather than an empty list, so callers must check for null;
            // real results come in file_index order.
            return null;
        }

        QueryBuilder qb = new QueryBuilder().whereEquals("note_id", noteId).orderByAsc("file_index");
        return queryList(NoteDraftFile.class, qb);
    }

    public static void deleteByNoteId(String noteId) {
        if (noteId == null || noteId.length() <= 0) {
            return;
        }
        deleteWhere(NoteDraftFile.class, new QueryBuilder().whereEquals("note_id", noteId));
    }

    public static void saveOrUpdate(NoteDraftFile entity) {
        // Because the match is on file_path, re-saving the same file reuses its row identity and
        // overwrites its note_id.
        NoteDraftFile oldEntity = queryOne(NoteDraftFile.class, new QueryBuilder().whereEquals("file_path", entity.filePath));
        if (oldEntity != null) {
            entity.identity = oldEntity.identity;
            update(entity);
        } else {
            insert(entity);
        }
    }

}
