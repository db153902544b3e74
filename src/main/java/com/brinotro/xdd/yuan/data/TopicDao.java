/*
 * Saves Topic rows keyed by topic_id and, in the same transaction, replaces their comments with
 * those parsed from the topic's JSON comment array.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;

public final class TopicDao extends EntityDao {

    public static Topic findTopic(String topicId) {
        return queryOne(Topic.class, new QueryBuilder().whereEquals("topic_id", topicId));
    }

    /**
     * An existing topic is updated in place, taking over the stored identity so the update hits
     * that row; otherwise a new row is inserted.
     */
    public static long saveTopic(Topic topic) {
        XddApp.database.beginTransaction();
        try {
            Topic existing = findTopic(topic.topicId);
            long identity;
            if (existing == null) {
                identity = insert(topic);
            } else {
                topic.identity = existing.identity;
                identity = topic.identity;
                update(topic);
            }
            // All stored comments of the topic are deleted and rebuilt from topic.comments, each
            // tagged with the topic id, so comments saved earlier through TopicCommentDao are
            // dropped too.
            TopicCommentDao.deleteByTopic(topic.topicId);
            for (int i = 0; i < topic.comments.length(); i++) {
                TopicComment c = JsonEntityHandler.parseTopicComment(topic.comments.optJSONObject(i));
                c.topicId = topic.topicId;
                insert(c);
            }
            XddApp.database.setTransactionSuccessful();

            return identity;
        } finally {
            XddApp.database.endTransaction();
        }
    }

    public static void deleteTopic(String topicId) {
        if (topicId != null) {
            deleteWhere(Topic.class,
                new QueryBuilder().whereEquals("topic_id", topicId));
        }
    }

}
