/*
 * Looks up the stored connection for a user and friend pair. The pair is directional, so swapping
 * the two ids matches a different row.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Connection;

public final class ConnectionDao extends EntityDao {

    public static Connection getConnection(String userid, String friendid) {
        String selection = "user_id=? and friend_id=?";
        String[] selectionArgs = new String[] { String.valueOf(userid), String.valueOf(friendid) };
        return queryOneWhere(Connection.class, selection, selectionArgs);
    }

}
