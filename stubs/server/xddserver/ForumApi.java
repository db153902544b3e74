/*
 * Stand-in for the app's school server: the forums the user sees (api/ForumRequest's s/forums):
 * those the user is a member of, and all of the school's for those managing it.
 */
package xddserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class ForumApi {

    /** Keys of a forum as parseForum reads them, but memberCount. */
    private static final String[] FORUM_KEYS = { "id", "v", "createAt", "name", "owner", "icon", "desc" };

    private final State state;

    ForumApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/forums", this::forums);
    }

    private void forums(Exchange ex) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject forum : state.forums.values()) {
            if (State.seesForum(forum, ex.user)) {
                JSONObject json = State.copy(forum, FORUM_KEYS, new JSONObject());
                json.put("memberCount", forum.getJSONArray("members").length());
                data.put(json);
            }
        }
        ex.data(data);
    }
}
