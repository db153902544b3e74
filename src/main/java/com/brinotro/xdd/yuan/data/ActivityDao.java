/*
 * Reads stored activities newest first, filtered by category or, when the category is null, by
 * filter_type 0. Results can be paged backwards by create_at. getLatestActivity takes the single
 * newest row of type 18.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.ActivityEntity;

import java.util.List;

public final class ActivityDao extends EntityDao {

    public static List<ActivityEntity> getActivities(String category) {
        return getActivitiesSince(-1, category);
    }

    public static List<ActivityEntity> getActivitiesSince(long at, String category) {
        QueryBuilder builder = new QueryBuilder()
                .orderByDesc("create_at");
        long lowerTime = -1;
        if (lowerTime > 0) {
            builder.whereGreater("create_at", Long.valueOf(lowerTime));
        }
        // at is an exclusive upper bound for paging: passing the create_at of the oldest shown
        // item returns older rows. A value of -1 or 0, which getActivities passes, starts from the
        // newest.
        if (at > 0) {
            builder.whereLess("create_at", Long.valueOf(at));
        }
        if (category == null) {
            builder.whereEquals("filter_type", Integer.valueOf(0));
        } else {
            builder.whereEquals("category", category);
        }
        return queryList(ActivityEntity.class, builder);
    }

    public static ActivityEntity getLatestActivity() {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("type", Integer.valueOf(18))
                .orderByDesc("create_at")
                .setLimit(1);
        List<ActivityEntity> entities = queryList(ActivityEntity.class, builder);
        // A null or empty result yields null.
        return entities == null || entities.size() <= 0 ? null : entities.get(0);
    }

}
