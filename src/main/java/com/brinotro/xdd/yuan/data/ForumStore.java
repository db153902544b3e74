/*
 * Keeps forum rows per account. save upserts through findUserEntity inside a transaction. The
 * deletes and the full listing are scoped to the identity from
 * AbstractUserSpecEntity.buildAccountIdentity. The lookup by forum id and the member-count update
 * match forum_id alone.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.AbstractUserSpecEntity;
import com.brinotro.xdd.yuan.entity.Forum;

import java.util.List;

/**
 * Forum entity data access.
 */
public final class ForumStore extends EntityDao {

    public static Forum findByForumId(String forumId) {
        // There is no account filter here, so the row returned may belong to any account that
        // stored this forum id.
        QueryBuilder qb = new QueryBuilder().whereEquals("forum_id", forumId);
        return queryOne(Forum.class, qb);
    }

    public static long save(Forum forum) {
        long ret;
        XddApp.database.beginTransaction();
        try {
            // findUserEntity locates the stored counterpart. On a hit its identity is copied over
            // and returned, so repeated saves of the same forum return the same value.
            Forum oldForum = (Forum) findUserEntity(forum);
            if (oldForum == null) {
                ret = insert(forum);
            }
            else {
                ret = forum.identity = oldForum.identity;
                update(forum);
            }
            XddApp.database.setTransactionSuccessful();
        }
        finally {
            XddApp.database.endTransaction();
        }
        return ret;
    }

    public static boolean updateMemberCount(String forumId, int memberCount) {
        boolean status;
        Forum forum = findByForumId(forumId);
        // Returns false without writing when no row has this forum id. Otherwise only memberCount
        // changes before the whole row is written back.
        if (forum == null) {
            status = false;
        } else {
            forum.memberCount = memberCount;
            ForumStore.update(forum);
            status = true;
        }
        return status;
    }

    /**
     * 删除当前账号下指定forum_id的记录
     */
    public static void deleteByForumId(String forumId) {
        if (forumId == null) {
            return;
        }
        QueryBuilder qb = new QueryBuilder();
        qb.whereEquals("account_identity", String.valueOf(AbstractUserSpecEntity.buildAccountIdentity()));
        qb.whereEquals("forum_id", forumId);
        deleteWhere(Forum.class, qb);
    }

    public static void deleteAllForAccount() {
        QueryBuilder qb = new QueryBuilder().whereEquals("account_identity", String.valueOf(AbstractUserSpecEntity.buildAccountIdentity()));
        deleteWhere(Forum.class, qb);
    }

    /**
     * 查找当前账号的全部记录，按create_at和forum_id排序
     */
    public static List<Forum> findAllForAccount() {
        QueryBuilder qb = new QueryBuilder().whereEquals("account_identity", String.valueOf(AbstractUserSpecEntity.buildAccountIdentity()));
        qb.orderByAsc("create_at");
        qb.orderByAsc("forum_id");
        return queryList(Forum.class, qb);
    } //end of findAllForAccount()
}
