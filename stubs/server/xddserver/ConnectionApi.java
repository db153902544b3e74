/*
 * Stand-in for the app's school server: who is whose friend, as a user's timeline asks it
 * (api/ConnectionListRequest's s/connection/<id> and s/user/<id>/connections). Friends are the
 * people who share one of their school's chats, a class chat or the staff chat: a class's
 * teachers and parents, the head, admins and doctor with everyone, the staff with one another;
 * and those who asked a stranger and were accepted (api/ConnectionRequest's s/connection/<id>,
 * s/connection/<id>/accept and s/connection/<id>/reject). The asked user gets an activity of
 * type 4 from the asker, the asker one of type 5 when accepted; a refused request is gone.
 * A friendship is answered as parseConnection reads it ("userId", "active", "pending"), a
 * request pending, active for the asker and not for the asked user; none is a 404, which the
 * app takes for none.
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
        router.add("POST", "s/connection/{}", this::ask);
        router.add("POST", "s/connection/{}/accept", this::accept);
        router.add("POST", "s/connection/{}/reject", this::reject);
    }

    /** The signed-in user's friendship or pending request with this user, or null. */
    private JSONObject connectionWith(String me, String id) throws Exception {
        if (friendsOf(me).contains(id)) {
            return friendship(id);
        }
        JSONObject request = state.friendRequest(me, id);
        if (request == null) {
            return null;
        }
        return new JSONObject().put("userId", id).put("active", request.getString("from").equals(me))
                .put("pending", true);
    }

    /** The signed-in user's friendship with this user. */
    private void connection(Exchange ex) throws Exception {
        JSONObject connection = connectionWith(ex.user.getString("id"), ex.groups[0]);
        if (connection == null) {
            throw new ApiError(404, 0, "还不是好友");
        }
        ex.data(connection);
    }

    /** The signed-in user asks this user to be a friend; asking again, or a friend, changes nothing. */
    private void ask(Exchange ex) throws Exception {
        String me = ex.user.getString("id");
        String id = ex.groups[0];
        if (!state.users.containsKey(id)) {
            throw new ApiError(404, 0, "没有这个用户");
        }
        if (connectionWith(me, id) == null) {
            state.friendRequests.add(new JSONObject().put("from", me).put("to", id).put("accepted", false));
            state.activity(4, me, new JSONArray().put(id));
        }
        ex.data(connectionWith(me, id));
    }

    /** The request this user made to the signed-in user, still pending. */
    private JSONObject requestTo(Exchange ex) {
        JSONObject request = state.friendRequest(ex.groups[0], ex.user.optString("id"));
        if (request == null || request.optBoolean("accepted") || !request.optString("from").equals(ex.groups[0])) {
            throw new ApiError(404, 0, "没有这个好友请求");
        }
        return request;
    }

    /** The signed-in user accepts this user's request: both are friends, and the asker is told. */
    private void accept(Exchange ex) throws Exception {
        requestTo(ex).put("accepted", true);
        state.activity(5, ex.user.getString("id"), new JSONArray().put(ex.groups[0]));
        ex.data(friendship(ex.groups[0]));
    }

    /** The signed-in user refuses this user's request: it is gone, and the asker may ask again. */
    private void reject(Exchange ex) {
        state.friendRequests.remove(requestTo(ex));
        ex.data(new JSONObject());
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
        for (JSONObject request : state.friendRequests) {
            if (request.optBoolean("accepted")
                    && (request.optString("from").equals(userId) || request.optString("to").equals(userId))) {
                friends.add(request.optString("from"));
                friends.add(request.optString("to"));
            }
        }
        friends.remove(userId);
        return friends;
    }

    private static JSONObject friendship(String userId) throws Exception {
        return new JSONObject().put("userId", userId).put("active", true).put("pending", false);
    }
}
