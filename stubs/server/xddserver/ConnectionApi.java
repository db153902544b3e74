/*
 * Stand-in for the app's school server: who is whose friend, as a user's timeline asks it
 * (api/ConnectionRequest2's s/connection/<id> and s/user/<id>/connections). Friends are the
 * people who share one of their school's chats, a class chat or the staff chat: a class's
 * teachers and parents, the head, admins and doctor with everyone, the staff with one another.
 * A friendship is answered as parseConnection reads it ("userId", "active", "pending"); one that
 * is not there is a 404, which the app takes for none.
 */
package xddserver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConnectionApi {

    private final State state;

    ConnectionApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/connection/{}", this::connection);
        router.add("GET", "s/user/{}/connections", this::commonFriends);
    }

    /** The signed-in user's friendship with this user. */
    private void connection(Exchange ex) throws Exception {
        String id = ex.groups[0];
        if (!friendsOf(ex.user.getString("id")).contains(id)) {
            throw new ApiError(404, 0, "还不是好友");
        }
        ex.data(friendship(id));
    }

    /** The friends this user has in common with the signed-in user. */
    private void commonFriends(Exchange ex) throws Exception {
        JSONObject target = state.users.get(ex.groups[0]);
        if (target == null || !target.optString("school").equals(ex.user.optString("school"))) {
            throw new ApiError(404, 0, "没有这个用户");
        }
        Set<String> common = friendsOf(target.getString("id"));
        common.retainAll(friendsOf(ex.user.getString("id")));
        JSONArray data = new JSONArray();
        for (String id : common) {
            data.put(friendship(id));
        }
        ex.data(data);
    }

    private Set<String> friendsOf(String userId) {
        Set<String> friends = new LinkedHashSet<>();
        for (JSONObject chat : state.chats.values()) {
            if (chat.optInt("type") == 1 && !chat.optString("schoolUserId").isEmpty()) {
                List<String> members = state.chatMembers(chat);
                if (members.contains(userId)) {
                    friends.addAll(members);
                }
            }
        }
        friends.remove(userId);
        return friends;
    }

    private static JSONObject friendship(String userId) throws Exception {
        return new JSONObject().put("userId", userId).put("active", true).put("pending", false);
    }
}
