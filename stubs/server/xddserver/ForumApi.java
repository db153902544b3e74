/*
 * Stand-in for the app's school server: the forums (api/ForumRequest, ForumMemberRequest and
 * TopicRequest). A user sees the forums they are a member of, and those managing the school see
 * all of its forums (User.canManageForum); only they create, change and delete forums and their
 * members. Members post topics and comments; a topic's author deletes it, a comment's author or
 * the topic's author the comment, and managers either. Reading the newest page of a forum's
 * topics marks them read for s/unread. The app's PUT requests arrive as DELETE.
 */
package xddserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ForumApi {

    /** Keys of a forum as parseForum reads them, but memberCount. */
    private static final String[] FORUM_KEYS = { "id", "v", "createAt", "name", "owner", "icon", "desc" };

    /** Keys of a topic as parseTopic reads them, but comments. */
    private static final String[] TOPIC_KEYS = { "id", "v", "forumId", "type", "createAt", "title", "text", "user",
            "commentCount" };

    /** Topics in a page of s/forum/{}/topics, and comments in a page of s/topic/{}/comments or in a topic. */
    private static final int TOPIC_PAGE = 25, COMMENT_PAGE = 20;

    /** The server code ForumRequest maps to a duplicate name (AppException 20029). */
    private static final int CODE_NAME_TAKEN = 1001;

    private final State state;

    ForumApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/forums", this::forums);
        router.add("POST", "s/forum", this::create);
        router.add("POST", "s/forum/{}/profile", this::update);
        router.add("DELETE", "s/forum/{}", this::delete);
        router.add("GET", "s/forum/{}/member", this::members);
        router.add("POST", "s/forum/{}/member", this::addMembers);
        router.add("DELETE", "s/forum/{}/member", this::removeMember);
        router.add("GET", "s/forum/{}/topics", this::topics);
        router.add("POST", "s/forum/{}/topic", this::newTopic);
        router.add("GET", "s/topic/{}", this::topic);
        router.add("POST", "s/batch/topic", this::batchTopic);
        router.add("DELETE", "s/topic/{}", this::deleteTopic);
        router.add("GET", "s/topic/{}/comments", this::comments);
        router.add("POST", "s/topic/{}/comment", this::comment);
        router.add("DELETE", "s/topic/{}/comment", this::deleteComment);
    }

    private void forums(Exchange ex) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject forum : state.forums.values()) {
            if (State.seesForum(forum, ex.user)) {
                data.put(forumJson(forum));
            }
        }
        ex.data(data);
    }

    private static JSONObject forumJson(JSONObject forum) throws JSONException {
        JSONObject json = State.copy(forum, FORUM_KEYS, new JSONObject());
        json.put("memberCount", forum.getJSONArray("members").length());
        return json;
    }

    // ---- forums ----

    /** The forum named in the path, seen by the user (404, 403 otherwise); managing it if asked. */
    private JSONObject forum(Exchange ex, boolean manage) {
        JSONObject forum = state.forums.get(ex.groups[0]);
        if (forum == null || !forum.optString("school").equals(ex.user.optString("school"))) {
            throw new ApiError(404, 0, "讨论组不存在：" + ex.groups[0]);
        }
        if (!State.seesForum(forum, ex.user) || manage && !State.managesSchool(ex.user)) {
            throw new ApiError(403, 0, "你不是这个讨论组的成员");
        }
        return forum;
    }

    private void create(Exchange ex) throws Exception {
        if (!State.managesSchool(ex.user)) {
            throw new ApiError(403, 0, "只有学校管理员可以新建讨论组");
        }
        String name = checkName(ex.param("name"), null, ex.user.optString("school"));
        String id = state.newId(false);
        Set<String> members = new LinkedHashSet<>();
        members.add(ex.user.getString("id"));
        members.addAll(selection(ex));
        JSONObject forum = new JSONObject();
        forum.put("id", id);
        forum.put("v", 1);
        forum.put("createAt", System.currentTimeMillis());
        forum.put("name", name);
        forum.put("desc", ex.param("desc", ""));
        forum.put("icon", iconUrl(ex.param("icon")));
        forum.put("owner", ex.user.getString("id"));
        forum.put("school", ex.user.getString("school"));
        forum.put("members", new JSONArray(new ArrayList<>(members)));
        forum.put("topics", new JSONArray());
        forum.put("readAt", new JSONObject());
        state.forums.put(id, forum);
        ex.data(forumJson(forum));
    }

    private void update(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, true);
        if (ex.param("name") != null) {
            forum.put("name", checkName(ex.param("name"), forum, forum.getString("school")));
        }
        if (ex.param("desc") != null) {
            forum.put("desc", ex.param("desc"));
        }
        if (ex.param("icon") != null) {
            forum.put("icon", iconUrl(ex.param("icon")));
        }
        forum.put("v", forum.getInt("v") + 1);
        ex.data(forumJson(forum));
    }

    private void delete(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, true);
        state.forums.remove(forum.getString("id"));
        ex.data(new JSONObject());
    }

    /** A forum's name is given and not another forum's of the school (400, code 1001). */
    private String checkName(String name, JSONObject self, String school) {
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(400, 0, "请填写名称");
        }
        for (JSONObject other : state.forums.values()) {
            if (other != self && other.optString("school").equals(school) && other.optString("name").equals(name.trim())) {
                throw new ApiError(400, CODE_NAME_TAKEN, "讨论组名称已存在：" + name);
            }
        }
        return name.trim();
    }

    /** The icon parameter is the file server's answer to its upload, as JSON. */
    private String iconUrl(String icon) throws JSONException {
        if (icon == null || icon.isEmpty()) {
            return "";
        }
        JSONObject upload;
        try {
            upload = new JSONObject(icon);
        } catch (JSONException e) {
            throw new ApiError(400, 0, "图标不是上传的图片");
        }
        String oid = upload.optString("oid");
        if (!state.files.containsKey(oid)) {
            throw new ApiError(400, 0, "没有上传这个图标：" + oid);
        }
        return state.fileUrl(oid);
    }

    // ---- members ----

    /**
     * The users of the "data" selection (ForumMemberRequest.buildSelectionBody): all staff, all
     * classes, whole classes by their org user, and single users, all of the user's school.
     */
    private Set<String> selection(Exchange ex) throws Exception {
        Set<String> ids = new LinkedHashSet<>();
        String data = ex.param("data");
        if (data == null || data.isEmpty()) {
            return ids;
        }
        JSONObject sel;
        try {
            sel = new JSONObject(data);
        } catch (JSONException e) {
            throw new ApiError(400, 0, "选择的数据有误");
        }
        String school = ex.user.getString("school");
        for (JSONObject u : state.users.values()) {
            if (school.equals(u.optString("school")) && !u.optBoolean("deleted") && sel.optBoolean("allStaff")
                    && State.isStaff(u)) {
                ids.add(u.getString("id"));
            }
        }
        List<String> classes = State.strings(sel.optJSONArray("classUserIds"));
        for (JSONObject c : state.classes.values()) {
            if (school.equals(c.optString("school"))
                    && (sel.optBoolean("allClass") || classes.contains(c.optString("userId")))) {
                ids.addAll(state.classMembers(c.optString("userId")));
            }
        }
        for (String id : State.strings(sel.optJSONArray("userIds"))) {
            JSONObject u = state.users.get(id);
            if (u == null || !school.equals(u.optString("school")) || !(State.isStaff(u) || State.isParent(u))) {
                throw new ApiError(400, 0, "不是本园用户：" + id);
            }
            ids.add(id);
        }
        return ids;
    }

    /** A page of the member ids, from "page" (0 first) of "pageSize". */
    private void members(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, false);
        List<String> members = State.strings(forum.getJSONArray("members"));
        int size = (int) Math.max(1, ex.longParam("pageSize", 25));
        int from = (int) Math.min(members.size(), Math.max(0, ex.longParam("page", 0)) * size);
        int to = Math.min(members.size(), from + size);
        JSONObject data = new JSONObject();
        data.put("memberCount", members.size());
        data.put("hasMore", to < members.size());
        data.put("members", new JSONArray(members.subList(from, to)));
        ex.data(data);
    }

    private void addMembers(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, true);
        Set<String> members = new LinkedHashSet<>(State.strings(forum.getJSONArray("members")));
        members.addAll(selection(ex));
        forum.put("members", new JSONArray(new ArrayList<>(members)));
        forum.put("v", forum.getInt("v") + 1);
        ex.data(forumJson(forum));
    }

    private void removeMember(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, true);
        String userId = ex.param("userId");
        List<String> members = State.strings(forum.getJSONArray("members"));
        if (userId == null || userId.isEmpty()) {
            throw new ApiError(400, 0, "请选择成员");
        }
        if (!members.remove(userId)) {
            throw new ApiError(404, 0, "不是成员：" + userId);
        }
        forum.put("members", new JSONArray(members));
        forum.put("v", forum.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    // ---- topics ----

    /** Newest first, created before "until" (ms; none for -1); the newest page marks the forum read. */
    private void topics(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, false);
        long until = ex.longParam("until", -1);
        List<JSONObject> found = new ArrayList<>();
        JSONArray topics = forum.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (until <= 0 || t.getLong("createAt") < until) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        JSONArray page = new JSONArray();
        for (JSONObject t : found.subList(0, Math.min(TOPIC_PAGE, found.size()))) {
            page.put(topicJson(t));
        }
        if (until <= 0) {
            forum.getJSONObject("readAt").put(ex.user.getString("id"), System.currentTimeMillis());
        }
        JSONObject data = new JSONObject();
        data.put("hasMore", found.size() > TOPIC_PAGE ? 1 : 0);
        data.put("topics", page);
        ex.data(data);
    }

    private void newTopic(Exchange ex) throws Exception {
        JSONObject forum = forum(ex, false);
        String title = ex.param("title", "");
        String text = ex.param("text", "");
        if (title.trim().isEmpty() || text.trim().isEmpty()) {
            throw new ApiError(400, 0, "请填写标题和内容");
        }
        JSONObject topic = new JSONObject();
        topic.put("id", state.newId(false));
        topic.put("v", 1);
        topic.put("forumId", forum.getString("id"));
        topic.put("type", 0);
        topic.put("createAt", System.currentTimeMillis());
        topic.put("title", title);
        topic.put("text", text);
        topic.put("user", ex.user.getString("id"));
        topic.put("commentCount", 0);
        topic.put("comments", new JSONArray());
        forum.getJSONArray("topics").put(topic);
        forum.put("v", forum.getInt("v") + 1);
        ex.data(topicJson(topic));
    }

    /** The topic of this id and its forum, seen by the user (404, 403 otherwise). */
    private JSONObject[] topic(String topicId, JSONObject user) throws JSONException {
        for (JSONObject forum : state.forums.values()) {
            JSONArray topics = forum.getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++) {
                if (topics.getJSONObject(i).getString("id").equals(topicId)) {
                    if (!State.seesForum(forum, user)) {
                        throw new ApiError(403, 0, "你不是这个讨论组的成员");
                    }
                    return new JSONObject[] { topics.getJSONObject(i), forum };
                }
            }
        }
        throw new ApiError(404, 0, "话题不存在：" + topicId);
    }

    /** A topic with its newest comments, oldest first. */
    private static JSONObject topicJson(JSONObject topic) throws JSONException {
        JSONObject json = State.copy(topic, TOPIC_KEYS, new JSONObject());
        JSONArray comments = topic.optJSONArray("comments");
        JSONArray newest = new JSONArray();
        for (int i = Math.max(0, comments == null ? 0 : comments.length() - COMMENT_PAGE); comments != null
                && i < comments.length(); i++) {
            newest.put(comments.get(i));
        }
        json.put("comments", newest);
        return json;
    }

    private void topic(Exchange ex) throws Exception {
        ex.data(topicJson(topic(ex.groups[0], ex.user)[0]));
    }

    /**
     * Each "id" is "<topicId>.<version>"; a topic comes back unless the app holds that version.
     * Topics gone or not seen are left out; when that is all of them, the answer is 404 or 403.
     */
    private void batchTopic(Exchange ex) throws Exception {
        JSONArray data = new JSONArray();
        ApiError refused = null;
        int left = 0;
        for (String entry : ex.paramList("id")) {
            int dot = entry.lastIndexOf('.');
            JSONObject topic;
            try {
                topic = topic(dot >= 0 ? entry.substring(0, dot) : entry, ex.user)[0];
            } catch (ApiError e) {
                refused = refused == null || e.status == 403 ? e : refused;
                left++;
                continue;
            }
            String version = dot >= 0 ? entry.substring(dot + 1) : "0";
            if (version.equals("0") || !version.equals(topic.optString("v"))) {
                data.put(topicJson(topic));
            }
        }
        if (refused != null && left == ex.paramList("id").size()) {
            throw refused;
        }
        ex.data(data);
    }

    private void deleteTopic(Exchange ex) throws Exception {
        JSONObject[] found = topic(ex.groups[0], ex.user);
        if (!State.managesSchool(ex.user) && !ex.user.getString("id").equals(found[0].optString("user"))) {
            throw new ApiError(403, 0, "你不是这个话题的作者");
        }
        JSONArray topics = found[1].getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i) == found[0]) {
                topics.remove(i);
                break;
            }
        }
        found[1].put("v", found[1].getInt("v") + 1);
        ex.data(new JSONObject());
    }

    // ---- comments ----

    /** Newest page of the comments created before "until" (ms; none for -1), oldest first. */
    private void comments(Exchange ex) throws Exception {
        JSONObject topic = topic(ex.groups[0], ex.user)[0];
        long until = ex.longParam("until", -1);
        JSONArray comments = topic.getJSONArray("comments");
        List<Object> before = new ArrayList<>();
        for (int i = 0; i < comments.length(); i++) {
            if (until <= 0 || comments.getJSONObject(i).getLong("createAt") < until) {
                before.add(comments.get(i));
            }
        }
        JSONObject data = new JSONObject();
        data.put("hasMore", before.size() > COMMENT_PAGE ? 1 : 0);
        data.put("comments", new JSONArray(before.subList(Math.max(0, before.size() - COMMENT_PAGE), before.size())));
        ex.data(data);
    }

    private void comment(Exchange ex) throws Exception {
        JSONObject topic = topic(ex.groups[0], ex.user)[0];
        String text = ex.param("text", "");
        if (text.trim().isEmpty()) {
            throw new ApiError(400, 0, "请填写内容");
        }
        String replyUserId = ex.param("replyUserId", "");
        if (!replyUserId.isEmpty() && !state.users.containsKey(replyUserId)) {
            throw new ApiError(400, 0, "没有这个用户：" + replyUserId);
        }
        JSONArray comments = topic.getJSONArray("comments");
        long at = System.currentTimeMillis();
        if (comments.length() > 0) {
            // a comment is named by its author and time: each gets its own millisecond
            at = Math.max(at, comments.getJSONObject(comments.length() - 1).getLong("createAt") + 1);
        }
        JSONObject comment = new JSONObject();
        comment.put("topicId", topic.getString("id"));
        comment.put("user", ex.user.getString("id"));
        comment.put("replyUserId", replyUserId);
        comment.put("text", text);
        comment.put("createAt", at);
        comment.put("type", 0);
        comments.put(comment);
        topic.put("commentCount", comments.length());
        topic.put("v", topic.getInt("v") + 1);
        ex.data(comment);
    }

    /** The comment of "user" made at "createAt" (ms). */
    private void deleteComment(Exchange ex) throws Exception {
        JSONObject topic = topic(ex.groups[0], ex.user)[0];
        String user = ex.param("user", "");
        long createAt = ex.longParam("createAt", 0);
        JSONArray comments = topic.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (c.optString("user").equals(user) && c.getLong("createAt") == createAt) {
                String me = ex.user.getString("id");
                if (!me.equals(user) && !me.equals(topic.optString("user")) && !State.managesSchool(ex.user)) {
                    throw new ApiError(403, 0, "没有权限删除这条评论");
                }
                comments.remove(i);
                topic.put("commentCount", comments.length());
                topic.put("v", topic.getInt("v") + 1);
                ex.data(new JSONObject());
                return;
            }
        }
        throw new ApiError(404, 0, "评论不存在");
    }
}
