/*
 * Stores and lists TopicComment rows, identifying a comment by topic id, user id and creation time
 * in milliseconds. saveComment uses findComment to skip duplicates inside a transaction.
 * listByTopic returns all comments of a topic oldest first, while listPage returns up to 50 before
 * a time bound, turned oldest first by oldestFirst.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.TopicComment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class TopicCommentDao extends EntityDao {

    public static TopicComment findComment(String topicId, String user, Calendar createAt) {
        // Any null argument returns null without a query; createAt is matched by its epoch
        // millisecond value.
        if (topicId != null && user != null && createAt != null) {
            QueryBuilder qb = new QueryBuilder().whereEquals("topic_id", topicId);
            qb.whereEquals("user_id", user);
            qb.whereEquals("create_at", String.valueOf(createAt.getTimeInMillis()));

            return queryOne(TopicComment.class, qb);
        }

        return null;
    }

    /**
     * Returns the identity of a matching comment without updating it, otherwise the value insert
     * returns; the lookup and the insert share one transaction.
     */
    public static long saveComment(TopicComment topic) {
        XddApp.database.beginTransaction();
        try {
            TopicComment existing = findComment(topic.topicId, topic.userId, topic.createAt);
            long identity;
            if (existing == null) {
                identity = insert(topic);
            } else {
                identity = existing.identity;
            }
            XddApp.database.setTransactionSuccessful();

            return identity;
        } finally {
            XddApp.database.endTransaction();
        }
    }

    public static void deleteComment(String topicId, String user, long createAt) {
        // A createAt of 0 counts as missing, so nothing is deleted; the match uses the same three
        // fields as findComment.
        if (topicId != null && user != null && createAt != 0L) {
            QueryBuilder qb = new QueryBuilder().whereEquals("topic_id", topicId);
            qb.whereEquals("user_id", user);
            qb.whereEquals("create_at", String.valueOf(createAt));
            
            deleteWhere(TopicComment.class, qb);
        }
    }

    public static void deleteByTopic(String topicId) {
        if (topicId != null) {
            deleteWhere(TopicComment.class,
                new QueryBuilder().whereEquals("topic_id", topicId));
        }
    }

    // 列出指定topic的所有评论
    public static List<TopicComment> listByTopic(String topicId) {
        // A null topic gives null, not an empty list.
        if (topicId == null) {
            return null;
        } else {
            QueryBuilder qb = new QueryBuilder().whereEquals("topic_id", topicId);
            qb.orderByAsc("create_at");

            return queryList(TopicComment.class, qb);
        }
    }

    /** Turns a newest-first page around; a failed query (null) stays null. */
    private static List<TopicComment> oldestFirst(List<TopicComment> page) {
        if (page != null) {
            Collections.reverse(page);
        }
        return page;
    }

    /**
     * 加载 create_at 比给定值 publishedBefore 更小的评论，最多50条
     */
    public static List<TopicComment> listPage(String topicId, long publishedBefore) {
        if (topicId == null) {
            return null;
        } else {
            QueryBuilder qb;
            // Both branches take the 50 newest (nearest the bound) and return them oldest first.
            // A publishedBefore <= 0 means no bound.
            if (publishedBefore > 0) {
                // Example: with 120 comments and publishedBefore set to the oldest of the 50
                // already shown, this returns the 51st to 100th newest, oldest first; comments
                // with exactly that create_at are skipped by the strict less-than.
                qb = new QueryBuilder().whereEquals("topic_id", topicId);
                qb.whereLess("create_at", String.valueOf(publishedBefore));
                qb.orderByDesc("create_at");
                qb.setLimit(50);

                return oldestFirst(queryList(TopicComment.class, qb));
            } else {
                qb = new QueryBuilder().whereEquals("topic_id", topicId);
                qb.orderByDesc("create_at");
                qb.setLimit(50);

                return oldestFirst(queryList(TopicComment.class, qb));
            }
        }
    }

}
