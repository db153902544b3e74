/*
 * Local note access is built around findById, which reads the shared ObjectCache before the
 * database and falls back to a sender-and-time match for prefixed ids. Deletion removes the row,
 * its cache entry and its combined id from homeStore, myStore and privateStore or userStore in one
 * transaction. Field updaters load through findById, change one field and write the row back. save
 * upserts but writes only when the incoming version is newer.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.util.ImageUtils.ImageInfo2;
import com.brinotro.xdd.yuan.util.NoteIdUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * Note local database operations.
 * Provides a data access layer for the presentation code to query/insert/update Note entities.
 */
public final class NoteStore extends EntityDao {

    public static Note findById(String id) {
        ObjectCache cache = ObjectCache.getInstance();
        Note entity = (Note) cache.get(Note.class, id);

        if (entity == null) {
            QueryBuilder qb = new QueryBuilder().whereEquals("id", id);
            entity = queryOne(Note.class, qb);

            if (entity == null) {
                // A prefixed id that misses by id is retried as the current user's note whose
                // user_time equals the number parsed from the id suffix; demo accounts skip this
                // and get null.
                if (NoteIdUtils.isPrefixedId(id)) {
                    if (NoteIdUtils.isDemoAccount()) {
                        return entity;
                    }
                    long userTime = NoteIdUtils.parseIdSuffix(id);
                    String currentUserId = AccountDao.getCurrentUserId();
                    qb = new QueryBuilder()
                            .whereEquals("user_time", userTime)
                            .whereEquals("sender_id", currentUserId);
                    entity = queryOne(Note.class, qb);
                }
            }
            if (entity != null) {
                // The note is cached under its own id. On the fallback path that differs from the
                // requested id, so a later call with the prefixed id misses the cache and queries
                // again.
                cache.set(Note.class, entity.id, entity);
            }
        }
        return entity;
    }

    public static void deleteById(String id) {
        QueryBuilder qb = new QueryBuilder().whereEquals("id", id);
        deleteWhere(Note.class, qb);
        // Evicting the cache entry keeps findById from returning the deleted note.
        ObjectCache.getInstance().remove(Note.class, id);
    }

    public static void deleteNote(String noteId) {
        Note note = findById(noteId);
        if (note == null) {
            return;
        }
        // The item stores are cleared by this id, built from the note's creation time in millis
        // and its id, not by the bare note id.
        String combineId = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
        try {
            XddApp.database.beginTransaction();
            deleteById(note.id);
            ItemStore.homeStore().removeId(combineId);
            ItemStore.myStore().removeId(combineId);
            // Secret notes are removed from privateStore and all others from the current user's
            // store; both kinds are removed from homeStore and myStore.
            if (note.isSecret) {
                ItemStore.privateStore().removeId(combineId);
            }
            if (!note.isSecret) {
                ItemStore.userStore(AccountDao.getCurrentUserId()).removeId(combineId);
            }
            XddApp.database.setTransactionSuccessful();
        }
        finally {
            XddApp.database.endTransaction();
        }
    }

    public static boolean exists(String id) {
        Note entity = findById(id);
        return entity != null;
    }

    public static List<Note> findAllOfType() {
        Class<Note> entityClass = Note.class;
        QueryBuilder qb = new QueryBuilder().whereEquals("item_type", 1);
        List<Note> entities = queryList(entityClass, qb);
        return entities;
    }

    public static int countOfType() {
        Class<Note> entityClass = Note.class;
        QueryBuilder qb = new QueryBuilder().whereEquals("item_type", 1);
        return count(entityClass, qb);
    }

    public static void touchUpdateTime(String noteId) {
        if (null == noteId) {
            return;
        }
        Note note = findById(noteId);
        if (null == note) {
            return;
        }
        note.updateTime = Calendar.getInstance();
        update(note);
    }

    public static void updateExt(String noteId, int ext) {
        Note entity = findById(noteId);
        // Only drafts accept the change; the int is stored as decimal text, so 3 becomes "3".
        if (entity != null && entity.isDraft()) {
            entity.ext = String.valueOf(ext);
            update(entity);
        }
    }

    public static void updateEmotion(String noteId, String emotionString) {
        Note entity = findById(noteId);
        if (entity != null && entity.isDraft()) {
            entity.emotionString = emotionString;
            update(entity);
        }
    }

    public static void updateEventCancelled(String noteId, Boolean status) {
        Note entity = findById(noteId);
        if (entity != null) {
            // status is a boxed Boolean, so a null is assigned as is.
            entity.eventCancelled = status;
            update(entity);
        }
    }

    public static void updateShielded(String noteId, boolean status) {
        Note entity = findById(noteId);
        if (entity != null) {
            entity.shielded = status;
            update(entity);
        }
    }

    public static void removeImage(String noteId, String imageUrl) {
        Note entity = findById(noteId);
        if (entity != null) {
            // Only the first image with a matching url is removed before the loop breaks.
            // imageString is then rebuilt from the remaining images so the JSON text matches the
            // list.
            for (ImageInfo2 info : entity.images) {
                if (info.url.equals(imageUrl)) {
                    entity.images.remove(info);
                    break;
                }
            }
            JSONArray jarr = new JSONArray();
            for (ImageInfo2 info : entity.images) {
                jarr.put(info.toJson());
            }
            entity.imageString = jarr.toString();
            update(entity);
        }
    }

    public static long save(Note entity) {
        long ret;
        XddApp.database.beginTransaction();
        try {
            Note oldnote = (Note) findUserEntity(entity);
            if (oldnote == null) {
                ret = insert(entity);
            }
            else {
                ret = entity.identity = oldnote.identity;
                // Only a strictly newer version overwrites the row. An equal or older one, such as
                // 3 against a stored 3, is skipped but still returns the stored identity.
                if (entity.version > oldnote.version) {
                    update(entity);
                }
            }
            XddApp.database.setTransactionSuccessful();
        }
        finally {
            XddApp.database.endTransaction();
        }

        return ret;
    }

    public static void updateLiked(String noteId, boolean liked) {
        Note entity = findById(noteId);
        if (entity != null) {
            if (liked) {
                // Liking also calls setVisited, while unliking calls only removeLiked.
                entity.setLiked();
                entity.setVisited();
            }
            else {
                entity.removeLiked();
            }
            update(entity);
        }
    }
}
