package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.TopicCommentDao;
import com.brinotro.xdd.yuan.data.TopicDao;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forum topics and their comments. Mode 0 fetches one topic, 1 a batch of topics, 2 a page of a
 * topic's comments, 3 posts a comment, 4 creates a topic in a forum and 5 fetches a page of a
 * forum's topics. Topics are stored with their comments through saveTopic, comments through
 * TopicCommentDao; the users they name are preloaded. Modes 6 and 7 delete a topic and a comment
 * (PUT, sent as DELETE) and only change the local store.
 */
public final class TopicRequest extends JsonEntityHandler {

    private static final int MODE_TOPIC = 0;
    private static final int MODE_BATCH = 1;
    private static final int MODE_COMMENTS = 2;
    private static final int MODE_POST_COMMENT = 3;
    private static final int MODE_CREATE = 4;
    private static final int MODE_FORUM_TOPICS = 5;
    private static final int MODE_DELETE_TOPIC = 6;
    private static final int MODE_DELETE_COMMENT = 7;

    private int mode;
    private String topicId;
    private String forumId;
    private Set<String> topicIds;
    private boolean ignoreVersion;
    private long until;
    private String title;
    private String text;
    private String replyUserId;
    private String commentUserId;
    private long createAt;

    private int hasMoreFlag = 0;

    private TopicRequest(int mode, int method) {
        this.mode = mode;
        this.method = method;
    }

    public static TopicRequest forTopic(String topicId) {
        TopicRequest req = new TopicRequest(MODE_TOPIC, HttpMethod.GET);
        req.topicId = topicId;
        return req;
    }

    /**
     * Like NoteBatchRequest, each id is sent with the stored topic's version, or 0 when the topic
     * is not stored or ignoreVersion is set.
     */
    public static TopicRequest forTopicBatch(Set<String> topicIds, boolean ignoreVersion) {
        TopicRequest req = new TopicRequest(MODE_BATCH, HttpMethod.POST);
        req.topicIds = topicIds;
        req.ignoreVersion = ignoreVersion;
        return req;
    }

    /**
     * The page of comments created before until; -1 asks for the newest.
     */
    public static TopicRequest forComments(String topicId, long until) {
        TopicRequest req = new TopicRequest(MODE_COMMENTS, HttpMethod.GET);
        req.topicId = topicId;
        req.until = until;
        return req;
    }

    /**
     * replyUserId is null for a comment that answers no one.
     */
    public static TopicRequest forCommentPost(String topicId, String text, String replyUserId) {
        TopicRequest req = new TopicRequest(MODE_POST_COMMENT, HttpMethod.POST);
        req.topicId = topicId;
        req.text = text;
        req.replyUserId = replyUserId;
        return req;
    }

    public static TopicRequest createTopic(String forumId, String title, String text) {
        TopicRequest req = new TopicRequest(MODE_CREATE, HttpMethod.POST);
        req.forumId = forumId;
        req.title = title;
        req.text = text;
        return req;
    }

    /**
     * The page of a forum's topics created before until; -1 asks for the newest. Each topic lands
     * in ItemStore.forumStore(forumId) through saveTopic.
     */
    public static TopicRequest forForumTopics(String forumId, long until) {
        TopicRequest req = new TopicRequest(MODE_FORUM_TOPICS, HttpMethod.GET);
        req.forumId = forumId;
        req.until = until;
        return req;
    }

    /**
     * On success the topic and its comments are deleted locally.
     */
    public static TopicRequest forTopicDelete(String topicId) {
        TopicRequest req = new TopicRequest(MODE_DELETE_TOPIC, HttpMethod.PUT);
        req.topicId = topicId;
        return req;
    }

    /**
     * The comment is named by its author and createAt in milliseconds. On success, and on a 404,
     * it is deleted locally and the stored topic counts one comment less.
     */
    public static TopicRequest forCommentDelete(TopicComment c) {
        TopicRequest req = new TopicRequest(MODE_DELETE_COMMENT, HttpMethod.PUT);
        req.topicId = c.topicId;
        req.commentUserId = c.userId;
        req.createAt = c.createAt != null ? c.createAt.getTimeInMillis() : 0L;
        return req;
    }

    @Override
    protected final String getUrl() {
        switch (mode) {
            case MODE_TOPIC:
                return XddApp.apiBaseUrl + String.format("s/topic/%s", topicId);
            case MODE_BATCH:
                return XddApp.apiBaseUrl + "s/batch/topic";
            case MODE_COMMENTS:
                return XddApp.apiBaseUrl + String.format("s/topic/%s/comments?until=%d", topicId,
                        until);
            case MODE_POST_COMMENT:
                return XddApp.apiBaseUrl + String.format("s/topic/%s/comment", topicId);
            case MODE_CREATE:
                return XddApp.apiBaseUrl + String.format("s/forum/%s/topic", forumId);
            case MODE_FORUM_TOPICS:
                return XddApp.apiBaseUrl + String.format("s/forum/%s/topics?until=%d", forumId,
                        until);
            case MODE_DELETE_TOPIC:
                return XddApp.apiBaseUrl + String.format("s/topic/%s", topicId);
            case MODE_DELETE_COMMENT:
                return XddApp.apiBaseUrl + String.format("s/topic/%s/comment?user=%s&createAt=%d",
                        topicId, commentUserId, createAt);
            default:
                return null;
        }
    }

    @Override
    protected final void buildBody(Map<String, Object> params) {
        if (mode == MODE_BATCH) {
            List<String> ids = new ArrayList<String>();
            for (String id : topicIds) {
                Topic topic = TopicDao.findTopic(id);
                ids.add(String.format("%s.%d", id, topic == null || ignoreVersion ? 0 : topic.v));
            }
            params.put("id", ids);
        } else if (mode == MODE_POST_COMMENT) {
            params.put("text", text);
            if (replyUserId != null && replyUserId.length() > 0) {
                params.put("replyUserId", replyUserId);
            }
        } else if (mode == MODE_CREATE) {
            params.put("title", title);
            params.put("text", text);
        }
    }

    @Override
    public final void execute() throws Exception {
        try {
            super.execute();
        } catch (AppException e) {
            // A comment the server no longer has goes from the store too; the 404 is still
            // reported.
            if (mode == MODE_DELETE_COMMENT && e.getErrorCode() == 404) {
                removeComment();
            }
            throw e;
        }
    }

    @Override
    protected final void parseStream(InputStream is) throws Exception {
        // The deletes ignore the response body.
        if (mode == MODE_DELETE_TOPIC) {
            TopicCommentDao.deleteByTopic(topicId);
            TopicDao.deleteTopic(topicId);
        } else if (mode == MODE_DELETE_COMMENT) {
            removeComment();
        } else {
            super.parseStream(is);
        }
    }

    private void removeComment() {
        TopicCommentDao.deleteComment(topicId, commentUserId, createAt);
        Topic topic = TopicDao.findTopic(topicId);
        if (topic != null && topic.commentCount > 0) {
            topic.commentCount--;
            TopicDao.update(topic);
        }
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        Set<String> userIds = new HashSet<String>();
        switch (mode) {
            case MODE_TOPIC:
            case MODE_CREATE: {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    saveTopicData(data, userIds);
                }
                break;
            }
            case MODE_BATCH: {
                JSONArray data = json.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        saveTopicData(data.optJSONObject(i), userIds);
                    }
                }
                break;
            }
            case MODE_FORUM_TOPICS: {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // As for comments, only a hasMore of 1 means older pages remain.
                    hasMoreFlag = data.optInt("hasMore");
                    JSONArray topics = data.optJSONArray("topics");
                    if (topics != null) {
                        for (int i = 0; i < topics.length(); i++) {
                            saveTopicData(topics.optJSONObject(i), userIds);
                        }
                    }
                }
                break;
            }
            case MODE_COMMENTS: {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Only a hasMore of 1 means older pages remain.
                    hasMoreFlag = data.optInt("hasMore");
                    JSONArray comments = data.optJSONArray("comments");
                    if (comments != null) {
                        for (int i = 0; i < comments.length(); i++) {
                            saveComment(comments.optJSONObject(i), userIds);
                        }
                    }
                }
                break;
            }
            case MODE_POST_COMMENT: {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    saveComment(data, userIds);
                }
                break;
            }
        }
        // An absent user field reads as "".
        userIds.remove("");
        if (userIds.size() > 0) {
            try {
                UserListRequest.preloadUsers(userIds, false);
            } catch (AppException e) {
                // 20000 becomes 10000, as in the other requests.
                if (e.getErrorCode() == 20000) {
                    throw new AppException(10000);
                }
                throw e;
            }
        }
    }

    /**
     * TopicDao stores the comments the topic carries in place of those stored before.
     */
    private void saveTopicData(JSONObject data, Set<String> userIds) {
        Topic topic = parseTopic(data);
        if (topic.comments == null) {
            topic.comments = new JSONArray();
        }
        if (topic.forumId == null || topic.forumId.length() == 0) {
            topic.forumId = forumId;
        }
        // saveTopic files only a topic new to the device into its forum's list; one stored
        // before (by another account, or a notice) joins this account's list here.
        ItemStore.forumStore(topic.forumId).insertItem(saveTopic(topic), topic.type);
        userIds.add(topic.userId);
        for (int i = 0; i < topic.comments.length(); i++) {
            JSONObject comment = topic.comments.optJSONObject(i);
            if (comment != null) {
                userIds.add(comment.optString("user"));
            }
        }
    }

    private void saveComment(JSONObject data, Set<String> userIds) {
        TopicComment comment = parseTopicComment(data);
        comment.topicId = topicId;
        TopicCommentDao.saveComment(comment);
        userIds.add(comment.userId);
        if (comment.replyUserId != null && comment.replyUserId.length() > 0) {
            userIds.add(comment.replyUserId);
        }
    }

    public final boolean hasMore() {
        return hasMoreFlag == 1;
    }
}
