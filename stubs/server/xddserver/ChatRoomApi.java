/*
 * Stand-in for the app's school server: inside a chat (api/ApiRequests). A chat's entries
 * (s/chat/<id>/entry, paged by since, until and count; fetching them marks the chat read),
 * sending text, voice, pictures and video to a chat or to one user (s/user/<id>/entry, which
 * opens a one-to-one chat), deleting an entry; one chat and the one-to-one chat with a user;
 * making a group chat, its members, name, and quitting it; and the school's chat settings
 * (s/y/doodle/setting). Class and staff chats take their members from the school; in a class
 * chat only teachers talk, as the app's talk flag has it. Member changes and renames add the
 * system entries (types 100 to 103) the app shows.
 */
package xddserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatRoomApi {

    private static final String[] CHAT_KEYS = { "id", "v", "createAt", "type", "name", "icon", "owner",
            "clsUserId", "schoolUserId" };

    /** The running stand-in's, for the methods for tests. */
    private static State running;

    private final State state;

    ChatRoomApi(State state) {
        this.state = state;
        running = state;
    }

    /** For tests: copies of the chats of the user who signs in with this name, with their members and entries. */
    public static List<JSONObject> chatsOf(String loginName) throws Exception {
        synchronized (running) {
            String userId = running.userIdForLogin(loginName);
            List<JSONObject> result = new ArrayList<>();
            for (JSONObject chat : running.chats.values()) {
                List<String> members = running.chatMembers(chat);
                if (members.contains(userId)) {
                    result.add(new JSONObject(chat.toString()).put("members", new JSONArray(members)));
                }
            }
            return result;
        }
    }

    /** For tests: the user who signs in with this name writes these texts in the chat of this name meanwhile, from another phone. */
    public static void send(String loginName, String chatName, String... texts) throws Exception {
        synchronized (running) {
            String userId = running.userIdForLogin(loginName);
            ChatRoomApi api = new ChatRoomApi(running);
            for (JSONObject chat : running.chats.values()) {
                if (chat.optString("name").equals(chatName) && running.chatMembers(chat).contains(userId)) {
                    for (String text : texts) {
                        api.addEntry(chat, userId, 1, text, null);
                    }
                    return;
                }
            }
            throw new IllegalArgumentException("no chat " + chatName + " of " + loginName);
        }
    }

    /** For tests: the user who signs in with the first name starts a group chat with the others meanwhile. */
    public static void group(String ownerLogin, String... memberLogins) throws Exception {
        synchronized (running) {
            List<String> members = new ArrayList<>();
            members.add(running.userIdForLogin(ownerLogin));
            for (String login : memberLogins) {
                members.add(running.userIdForLogin(login));
            }
            ChatRoomApi api = new ChatRoomApi(running);
            api.addEntry(api.newChat(1, members.get(0), members), members.get(0), 100, "",
                    members.subList(1, members.size()));
        }
    }

    /** For tests: the one who runs the group chat of this name takes the user who signs in with that name out of it. */
    public static void remove(String chatName, String loginName) throws Exception {
        synchronized (running) {
            String userId = running.userIdForLogin(loginName);
            for (JSONObject chat : running.chats.values()) {
                List<String> members = State.strings(chat.optJSONArray("members"));
                if (chat.optInt("type") == 1 && chat.optString("name").equals(chatName) && members.remove(userId)) {
                    chat.put("members", new JSONArray(members));
                    new ChatRoomApi(running).addEntry(chat, chat.getString("owner"), 101, "", List.of(userId));
                    return;
                }
            }
            throw new IllegalArgumentException("no chat " + chatName + " with " + loginName);
        }
    }

    void register(Router router) {
        router.add("POST", "s/chat", this::create);
        router.add("GET", "s/chat/{}", this::chat);
        router.add("DELETE", "s/chat/{}", this::quit);
        router.add("GET", "s/chat/{}/members", this::members);
        router.add("POST", "s/chat/{}/user", this::addMembers);
        router.add("DELETE", "s/chat/{}/user/{}", this::removeMember);
        router.add("POST", "s/chat/{}/name", this::rename);
        router.add("GET", "s/chat/{}/entry", this::entries);
        router.add("POST", "s/chat/{}/entry", this::send);
        router.add("DELETE", "s/chat/{}/entry/{}", this::deleteEntry);
        router.add("POST", "s/user/{}/entry", this::sendToUser);
        router.add("GET", "s/user/{}/chat", this::userChat);
        router.add("GET", "s/y/doodle/setting", this::setting);
        router.add("POST", "s/y/doodle/setting", this::saveSetting);
    }

    /** Entries a user sees: those after the time the user cleared a one-to-one chat. */
    static List<JSONObject> visibleEntries(JSONObject chat, String userId) {
        long clearedAt = chat.optJSONObject("clearedAt") == null ? 0 : chat.optJSONObject("clearedAt").optLong(userId);
        List<JSONObject> result = new ArrayList<>();
        JSONArray entries = chat.optJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optLong("createAt") > clearedAt) {
                result.add(entries.optJSONObject(i));
            }
        }
        return result;
    }

    private String me(Exchange ex) {
        return ex.user.optString("id");
    }

    /** The chat named in the path, which the user must be in. */
    private JSONObject memberChat(Exchange ex) {
        JSONObject chat = state.chats.get(ex.groups[0]);
        if (chat == null) {
            throw new ApiError(404, 0, "聊天不存在");
        }
        if (!state.chatMembers(chat).contains(me(ex))) {
            throw new ApiError(403, 0, "你已不在这个聊天中");
        }
        return chat;
    }

    /** A group chat of its own members (not a class or staff chat). */
    private JSONObject groupChat(Exchange ex) {
        JSONObject chat = memberChat(ex);
        if (chat.optInt("type") != 1 || !chat.optString("schoolUserId").isEmpty()) {
            throw new ApiError(403, 0, "这个聊天的成员由学校决定");
        }
        return chat;
    }

    private JSONObject chatJson(JSONObject chat) throws Exception {
        JSONObject json = State.copy(chat, CHAT_KEYS, new JSONObject());
        json.put("members", new JSONArray(state.chatMembers(chat)));
        return json;
    }

    /** Users of the viewer's school named by these ids; 404 for any other. */
    private List<String> schoolUsers(Exchange ex, List<String> ids) {
        List<String> result = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            JSONObject u = state.users.get(id);
            if (u == null || u.optInt("type") != 1 || u.optBoolean("deleted")
                    || !u.optString("school").equals(ex.user.optString("school"))) {
                throw new ApiError(404, 0, "没有这个用户：" + id);
            }
            result.add(id);
        }
        return result;
    }

    private JSONObject newChat(int type, String owner, List<String> members) throws Exception {
        JSONObject chat = new JSONObject();
        chat.put("id", state.newId(false));
        chat.put("v", 1);
        chat.put("createAt", System.currentTimeMillis());
        chat.put("type", type);
        chat.put("name", "");
        chat.put("icon", "");
        chat.put("owner", owner);
        chat.put("clsUserId", "");
        chat.put("schoolUserId", "");
        chat.put("members", new JSONArray(members));
        chat.put("entries", new JSONArray());
        chat.put("readAt", new JSONObject());
        state.chats.put(chat.getString("id"), chat);
        return chat;
    }

    /** The time of the chat's last entry, 0 without one: what a user has read or cleared up to. */
    private static long lastAt(JSONObject chat) {
        JSONArray entries = chat.optJSONArray("entries");
        return entries.length() > 0 ? entries.optJSONObject(entries.length() - 1).optLong("createAt") : 0;
    }

    /** Adds an entry after the chat's last one, and counts a change of the chat. */
    private JSONObject addEntry(JSONObject chat, String sender, int type, String content, List<String> extUsers)
            throws Exception {
        JSONObject entry = state.addChatEntry(chat, sender, type, content,
                Math.max(System.currentTimeMillis(), lastAt(chat) + 1), false);
        if (extUsers != null) {
            entry.put("extUser", new JSONArray(extUsers));
        }
        chat.put("v", chat.getInt("v") + 1);
        return entry;
    }

    private void create(Exchange ex) throws Exception {
        List<String> ids = schoolUsers(ex, ex.paramList("id"));
        ids.remove(me(ex));
        if (ids.isEmpty()) {
            throw new ApiError(400, 0, "请选择聊天对象");
        }
        List<String> members = new ArrayList<>();
        members.add(me(ex));
        members.addAll(ids);
        JSONObject chat = newChat(1, me(ex), members);
        addEntry(chat, me(ex), 100, "", ids);
        ex.data(new JSONArray().put(chatJson(chat)));
    }

    private void chat(Exchange ex) throws Exception {
        ex.data(chatJson(memberChat(ex)));
    }

    private void members(Exchange ex) throws Exception {
        ex.data(new JSONArray(state.chatMembers(memberChat(ex))));
    }

    /** Leaves a group chat (the next member runs it if the owner leaves), or clears a one-to-one chat. */
    private void quit(Exchange ex) throws Exception {
        JSONObject chat = memberChat(ex);
        if (chat.optInt("type") == 0) {
            if (chat.optJSONObject("clearedAt") == null) {
                chat.put("clearedAt", new JSONObject());
            }
            chat.getJSONObject("clearedAt").put(me(ex), lastAt(chat));
            chat.getJSONObject("readAt").put(me(ex), lastAt(chat));
            ex.data(new JSONObject());
            return;
        }
        groupChat(ex);
        List<String> members = State.strings(chat.getJSONArray("members"));
        members.remove(me(ex));
        if (members.isEmpty()) {
            state.chats.remove(chat.getString("id"));
        } else {
            chat.put("members", new JSONArray(members));
            if (chat.getString("owner").equals(me(ex))) {
                chat.put("owner", members.get(0));
            }
            addEntry(chat, me(ex), 102, "", null);
        }
        ex.data(new JSONObject());
    }

    private void addMembers(Exchange ex) throws Exception {
        JSONObject chat = groupChat(ex);
        List<String> members = State.strings(chat.getJSONArray("members"));
        List<String> added = schoolUsers(ex, ex.paramList("userId"));
        added.removeAll(members);
        if (!added.isEmpty()) {
            members.addAll(added);
            chat.put("members", new JSONArray(members));
            addEntry(chat, me(ex), 100, "", added);
        }
        ex.data(chatJson(chat));
    }

    /** Only the one who runs a chat takes others out of it. */
    private void removeMember(Exchange ex) throws Exception {
        JSONObject chat = groupChat(ex);
        String member = ex.groups[1];
        List<String> members = State.strings(chat.getJSONArray("members"));
        if (!chat.getString("owner").equals(me(ex))) {
            throw new ApiError(403, 0, "只有群主可以移除成员");
        }
        if (member.equals(me(ex)) || !members.remove(member)) {
            throw new ApiError(404, 0, "不是群聊成员，无法移除：" + member);
        }
        chat.put("members", new JSONArray(members));
        addEntry(chat, me(ex), 101, "", List.of(member));
        ex.data(chatJson(chat));
    }

    private void rename(Exchange ex) throws Exception {
        JSONObject chat = groupChat(ex);
        String name = ex.param("name", "").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, 0, "请填写名称");
        }
        chat.put("name", name);
        addEntry(chat, me(ex), 103, name, null);
        ex.data(chatJson(chat));
    }

    /**
     * Entries oldest first: those from "since" on (inclusive, so the app sees its newest one
     * again), or before "until", at most "count" of the newest. The user has read the chat now.
     */
    private void entries(Exchange ex) throws Exception {
        JSONObject chat = memberChat(ex);
        long since = ex.longParam("since", -1);
        long until = ex.longParam("until", -1);
        int count = (int) Math.max(1, Math.min(100, ex.longParam("count", 30)));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject entry : visibleEntries(chat, me(ex))) {
            long at = entry.getLong("createAt");
            if ((since < 0 || at >= since) && (until < 0 || at < until)) {
                found.add(entry);
            }
        }
        chat.getJSONObject("readAt").put(me(ex), lastAt(chat));
        ex.data(new JSONArray(found.subList(Math.max(0, found.size() - count), found.size())));
    }

    /** The entry a send makes: text in "content", a file by the upload's "attachment". */
    private JSONObject addSentEntry(Exchange ex, JSONObject chat) throws Exception {
        int type = (int) ex.longParam("type", 1);
        String content = ex.param("content", "");
        int len = 0;
        if (type == 2 || type == 3 || type == 4) {
            JSONObject attachment = new JSONObject(ex.param("attachment", "{}"));
            State.StoredFile file = state.files.get(attachment.optString("oid"));
            if (file == null || file.type != "?aiv".charAt(type - 1) || !file.owner.equals(me(ex))) {
                throw new ApiError(400, 0, "请上传语音、图片或视频");
            }
            content = state.fileUrl(attachment.getString("oid"));
            len = attachment.optInt("len");
        } else if (type != 1 || content.trim().isEmpty()) {
            throw new ApiError(400, 0, "消息类型须为 1 到 4，文字消息不能为空");
        }
        JSONObject entry = addEntry(chat, me(ex), type, content, null);
        entry.put("len", len);
        entry.put("loc", ex.param("loc", ""));
        return entry;
    }

    private void send(Exchange ex) throws Exception {
        JSONObject chat = memberChat(ex);
        int who = ex.user.optInt("who");
        if (!chat.optString("clsUserId").isEmpty() && who != State.WHO_TEACHER && who != State.WHO_FORM_MASTER) {
            throw new ApiError(403, 0, "只有老师可以在班级群聊中发言");
        }
        ex.data(addSentEntry(ex, chat));
    }

    /** One's own entry; in a class chat anyone's, but not by the doctor (the app's delete flag). */
    private void deleteEntry(Exchange ex) throws Exception {
        JSONObject chat = memberChat(ex);
        JSONArray entries = chat.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getString("id").equals(ex.groups[1])) {
                if (!entry.getString("user").equals(me(ex)) && (chat.optString("clsUserId").isEmpty()
                        || ex.user.optInt("who") == State.WHO_DOCTOR)) {
                    throw new ApiError(403, 0, "只能删除自己的消息");
                }
                entries.remove(i);
                ex.data(new JSONObject());
                return;
            }
        }
        throw new ApiError(404, 0, "消息不存在");
    }

    private JSONObject singleChat(String a, String b) {
        for (JSONObject chat : state.chats.values()) {
            List<String> members = State.strings(chat.optJSONArray("members"));
            if (chat.optInt("type") == 0 && members.size() == 2 && members.contains(a) && members.contains(b)) {
                return chat;
            }
        }
        return null;
    }

    private void sendToUser(Exchange ex) throws Exception {
        String other = schoolUsers(ex, List.of(ex.groups[0])).get(0);
        if (other.equals(me(ex))) {
            throw new ApiError(400, 0, "不能和自己聊天");
        }
        JSONObject chat = singleChat(me(ex), other);
        if (chat == null) {
            chat = newChat(0, me(ex), List.of(me(ex), other));
        }
        JSONObject data = new JSONObject(addSentEntry(ex, chat).toString());
        data.put("chat", chatJson(chat));
        ex.data(data);
    }

    private void userChat(Exchange ex) throws Exception {
        JSONObject chat = singleChat(me(ex), schoolUsers(ex, List.of(ex.groups[0])).get(0));
        ex.data(chat == null ? new JSONObject() : chatJson(chat));
    }

    /** The school's chat settings, as each profile's doodleSetting holds them. */
    private void setting(Exchange ex) throws Exception {
        JSONObject s = ex.user.getJSONObject("doodleSetting");
        ex.data(new JSONObject().put("m", s.optInt("m")).put("t", s.optInt("t"))
                .put("coEduEnabled", s.optInt("coEduEnabled")));
    }

    private void saveSetting(Exchange ex) throws Exception {
        if (!State.managesSchool(ex.user)) {
            throw new ApiError(403, 0, "只有园长可以设置全园的聊天");
        }
        JSONObject s = new JSONObject();
        for (String[] k : new String[][] { { "setting[m]", "m" }, { "setting[t]", "t" },
                { "coEduEnabled", "coEduEnabled" } }) {
            long value = ex.longParam(k[0], -1);
            if (value != 0 && value != 1) {
                throw new ApiError(400, 0, k[0] + " 只能是 0 或 1");
            }
            s.put(k[1], value);
        }
        for (JSONObject u : state.users.values()) {
            if (u.optString("school").equals(ex.user.optString("school")) && u.has("doodleSetting")) {
                for (String k : new String[] { "m", "t", "coEduEnabled" }) {
                    u.getJSONObject("doodleSetting").put(k, s.getInt(k));
                }
            }
        }
        setting(ex);
    }
}
