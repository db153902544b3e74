/*
 * Stores per-forum extra rows. saveOrUpdate matches on forum id, type and account identity before
 * inserting or updating. Lookup, bulk delete and the unread total filter on type alone, so they
 * span every account's rows.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.ForumExtra;

import java.util.List;

/**
 * ForumExtra数据访问类。除saveOrUpdate外，查询、删除和统计只针对type为1的记录。
 */
public final class ForumExtraStore extends EntityDao {
    
    public static boolean saveOrUpdate(ForumExtra forumExtra) {
        final String fid = forumExtra.forumId;
        final int type = forumExtra.type;
        final String accountIdentity = forumExtra.accountIdentity;
        QueryBuilder qb = new QueryBuilder();
        qb.whereEquals("forum_id", String.valueOf(fid));
        qb.whereEquals("type", String.valueOf(type));
        qb.whereEquals("account_identity", accountIdentity);
        // Returns true when a new row was inserted and false when an existing row's identity was
        // reused for an update.
        ForumExtra extra = queryOne(ForumExtra.class, qb);
        boolean ret;
        if (extra == null) {
            insert(forumExtra);
            ret = true;
        } else {
            forumExtra.identity = extra.identity;
            update(forumExtra);
            ret = false;
        }
        return ret;
    }
    
    public static ForumExtra findByForumId(String forumId) {
        QueryBuilder qb = new QueryBuilder();
        qb.whereEquals("forum_id", String.valueOf(forumId));
        qb.whereEquals("type", "1");
        ForumExtra extra = queryOne(ForumExtra.class, qb);
        return extra;
    }
    
    public static void deleteAll() {
        QueryBuilder qb = new QueryBuilder();
        qb.whereEquals("type", "1");
        deleteWhere(ForumExtra.class, qb);
    }
    
    public static int countUnread() {
        QueryBuilder qb = new QueryBuilder();
        qb.whereEquals("type", "1");
        List<ForumExtra> extras = queryList(ForumExtra.class, qb);
        int unread = 0;
        // Sums unread over every matching row, and the total stays 0 when there are none; rows
        // with 2 and 5 unread give 7.
        for (ForumExtra extra : extras) {
            unread += extra.unread;
        }
        return unread;
    }
}
