/*
 * Reads the credit ranking in ascending rank order. clearCredits passes deleteWhere a QueryBuilder
 * with no condition.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Credits;

import java.util.List;

public final class CreditsDao extends EntityDao {

    public static List<Credits> getCreditRanking() {
        QueryBuilder builder = new QueryBuilder()
                .orderByAsc("rank");
        return queryList(Credits.class, builder);
    }

    public static void clearCredits() {
        deleteWhere(Credits.class, new QueryBuilder());
    }

}
