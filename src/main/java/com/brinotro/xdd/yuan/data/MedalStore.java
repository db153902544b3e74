/*
 * Looks up medals by their id column; exists is true exactly when findById returns a row.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Medal;

/**
 * Medal local database queries.
 */
public final class MedalStore extends EntityDao {

    public static Medal findById(String id) {
        return queryOne(Medal.class, new QueryBuilder().whereEquals("id", id));
    }

    public static boolean exists(String id) {
        Medal entity = findById(id);
        return entity != null;
    }

}
