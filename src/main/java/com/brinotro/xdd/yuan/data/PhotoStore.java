/*
 * Manages photo rows. It lists photos by owner and album in creation order, deletes by id, and
 * saves through a transactional upsert keyed on the photo's id column.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.Photo;

import java.util.List;

/**
 * Photo local database operations.
 * Provides a data access layer for the presentation code to query/insert/update Photo entities.
 */
public final class PhotoStore extends EntityDao {

    public static List<Photo> findByOwnerAndAlbum(String ownerId, String albumId) {
        QueryBuilder qb = new QueryBuilder().whereEquals("owner", ownerId).whereEquals("album_id", albumId);
        qb.orderByAsc("create_at");
        return queryList(Photo.class, qb);
    }

    public static void deleteById(String id) {
        // A null id is ignored rather than deleting anything.
        if (id != null) {
            QueryBuilder qb = new QueryBuilder().whereEquals("id", id);
            deleteWhere(Photo.class, qb);
        }
    }

    public static long save(Photo photo) {
        long ret;
        XddApp.database.beginTransaction();
        try {
            Photo oldEntity = null;
            String id = photo.id;
            // A null id skips the lookup, so such a photo is always inserted as a new row.
            if (id != null) {
                QueryBuilder qb = new QueryBuilder().whereEquals("id", id);
                qb.orderByAsc("create_at");
                oldEntity = queryOne(Photo.class, qb);
            }
            if (oldEntity == null) {
                ret = insert(photo);
            }
            else {
                // The existing row's identity is copied onto the photo and returned, so both new
                // and existing photos yield an identity.
                ret = photo.identity = oldEntity.identity;
                update(photo);
            }
            XddApp.database.setTransactionSuccessful();
        }
        finally {
            XddApp.database.endTransaction();
        }
        return ret;
    }
}
