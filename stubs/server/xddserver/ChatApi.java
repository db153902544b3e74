/*
 * Stand-in for the app's school server: the chat list of the home screen (api/ApiRequests'
 * s/home/chat, all of the user's chats or those named by "id") and the unread counts of the
 * user's chats and forums (api/SyncUnreadRequest's s/unread).
 */
package xddserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatApi {

    /** Keys of a chat as parseChat reads them. */
    private static final String[] CHAT_KEYS = { "id", "v", "createAt", "type", "name", "icon", "owner",
            "clsUserId", "schoolUserId" };

    private final State state;

    ChatApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/home/chat", this::homeChats);
        router.add("GET", "s/unread", this::unread);
    }

    private List<JSONObject> chatsOf(JSONObject user) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject chat : state.chats.values()) {
            if (state.chatMembers(chat).contains(user.optString("id"))) {
                result.add(chat);
            }
        }
        return result;
    }

    /** The user's chats, each with its members and its latest entry as "last_ce". */
    private void homeChats(Exchange ex) throws Exception {
        List<String> ids = ex.paramList("id");
        JSONArray data = new JSONArray();
        for (JSONObject chat : chatsOf(ex.user)) {
            if (!ids.isEmpty() && !ids.contains(chat.getString("id"))) {
                continue;
            }
            JSONObject json = State.copy(chat, CHAT_KEYS, new JSONObject());
            JSONObject org = state.users.get(chat.optString("clsUserId").isEmpty()
                    ? chat.optString("schoolUserId") : chat.optString("clsUserId"));
            if (chat.optString("icon").isEmpty() && org != null) {
                json.put("icon", org.optString("icon"));
            }
            json.put("members", new JSONArray(state.chatMembers(chat)));
            List<JSONObject> entries = ChatRoomApi.visibleEntries(chat, ex.user.getString("id"));
            if (entries.isEmpty() && chat.optInt("type") == 0) {
                continue; // a one-to-one chat the user cleared
            }
            if (!entries.isEmpty()) {
                json.put("last_ce", entries.get(entries.size() - 1));
            }
            data.put(json);
        }
        ex.data(data);
    }

    /** {"chats": [{"id", "v", "count"}], "forums": [{"forum", "v", "c"}]}, only those with unread items. */
    private void unread(Exchange ex) throws Exception {
        String userId = ex.user.getString("id");
        JSONArray chats = new JSONArray();
        for (JSONObject chat : chatsOf(ex.user)) {
            int count = State.unread(chat, "entries", userId);
            if (count > 0) {
                chats.put(new JSONObject().put("id", chat.getString("id")).put("v", chat.getInt("v")).put("count", count));
            }
        }
        JSONArray forums = new JSONArray();
        for (JSONObject forum : state.forums.values()) {
            int count = State.seesForum(forum, ex.user) ? State.unread(forum, "topics", userId) : 0;
            if (count > 0) {
                forums.put(new JSONObject().put("forum", forum.getString("id")).put("v", forum.getInt("v")).put("c", count));
            }
        }
        JSONObject data = new JSONObject();
        data.put("chats", chats);
        data.put("forums", forums);
        ex.data(data);
    }
}
