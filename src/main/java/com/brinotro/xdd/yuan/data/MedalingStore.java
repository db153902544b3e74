/*
 * Queries medal award rows newest first through one private builder. Each public method picks
 * which of class user, user and medal to match, plus an optional creation-time cutoff and a row
 * cap.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Medaling;

import java.util.List;

/**
 * Medaling local database queries.
 */
public final class MedalingStore extends EntityDao {

    public static List<Medaling> findLimitedByClassUserAndMedal(String classUserId, String medalId, int limit) {
        // Passing -1 disables the creation-time cutoff. A limit of 0 or less means no cap, which
        // is how findAllByClassUserAndMedal returns every row.
        return queryMedalings(classUserId, null, medalId, -1, limit);
    }

    public static List<Medaling> findAllByClassUserAndMedal(String classUserId, String medalId) {
        return findLimitedByClassUserAndMedal(classUserId, medalId, 0);
    }

    public static List<Medaling> findRecentByUserAndMedal(String userId, String medalId) {
        return queryMedalings(null, userId, medalId, -1, 50);
    }

    public static List<Medaling> findByUserAndMedalBefore(String userId, String medalId, long refCreateAt) {
        // Pages backwards: passing the create_at of the oldest row from the previous page returns
        // up to 50 rows created before it.
        return queryMedalings(null, userId, medalId, refCreateAt, 50);
    }

    private static List<Medaling> queryMedalings(String classUserId, String userId, String medalId, long refCreateAt, int count) {
        QueryBuilder qb = new QueryBuilder().orderByDesc("create_at");
        if (classUserId != null) {
            qb.whereEquals("class_user_id", classUserId);
        }
        if (userId != null) {
            qb.whereEquals("user_id", userId);
        }
        if (medalId != null) {
            qb.whereEquals("medal_id", medalId);
        }
        if (-1L > 0L) {
            qb.whereLess("create_at", -1L);
        }
        // Keeps only rows strictly older than refCreateAt.
        if (refCreateAt > 0) {
            qb.whereLess("create_at", refCreateAt);
        }
        if (count > 0) {
            qb.setLimit(count);
        }
        return queryList(Medaling.class, qb);
    }
}
