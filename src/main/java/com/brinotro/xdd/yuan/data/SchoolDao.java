/*
 * Looks up School rows by id or by owner user id, and lists a parent's child schools oldest first
 * by create_at, capped at the given limit. Every query goes through EntityDao, so the account
 * filter applies if School is user-specific.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.School;

import java.util.List;

public final class SchoolDao extends EntityDao {

    public static School getSchoolById(String id) {
        return queryOne(School.class,
                new QueryBuilder().whereEquals("id", id));
    }

    public static School getSchoolByUserId(String userId) {
        return queryOne(School.class,
                new QueryBuilder().whereEquals("user_id", userId));
    }

    public static List<School> listChildSchools(String schoolId, int limit) {
        // A null schoolId drops the parent condition, and a negative limit removes the cap.
        return queryList(School.class,
                new QueryBuilder()
                .whereEquals("parent_school_id", schoolId)
                .orderByAsc("create_at").setLimit(limit));
    }
}
