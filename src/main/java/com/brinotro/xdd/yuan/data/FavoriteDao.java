/*
 * Marks notes as favorites locally, with one row per note id found by a limit-1 query. Adding
 * skips null ids and ids already stored; removing deletes the first match. A null note id counts
 * as not a favorite.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Favorite;

import java.util.List;

public final class FavoriteDao extends EntityDao {

    private static Favorite findFavorite(String noteId) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("note_id", noteId)
                .setLimit(1);
        List<Favorite> list = queryList(Favorite.class, builder);
        // An empty or null list yields null.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public static boolean isFavorite(String noteId) {
        return noteId == null ? false : findFavorite(noteId) != null;
    }

    public static void addFavorite(String noteId) {
        // This check before the insert keeps at most one row per note id for inserts made through
        // this method.
        if (noteId != null && !isFavorite(noteId)) {
            Favorite entity = new Favorite();
            entity.noteId = noteId;
            insert(entity);
        }
    }

    public static void removeFavorite(String noteId) {
        if (noteId != null) {
            Favorite entity = findFavorite(noteId);
            if (entity != null) {
                delete(entity);
            }
        }
    }

}
