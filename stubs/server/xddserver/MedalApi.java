/*
 * Stand-in for the app's school server: medals (api/MedalRequest). The school's medals come from
 * the seed; a teacher gives them, with one to five stars, to the children of the classes in charge
 * (s/y/user/<child>/issue), and each child's parents get an activity of type 9 for it. The grids
 * read the medals with their counts in a class (s/y/user/<class user>/medals) or for a child
 * (s/user/<child>/medals), the lists the medalings of a medal in a class or for a child, newest
 * first, between "since" and "until" (exclusive), at most "count".
 */
package xddserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MedalApi {

    /** The running stand-in's, for give. */
    private static MedalApi running;

    private final State state;

    MedalApi(State state) {
        this.state = state;
        running = this;
    }

    void register(Router router) {
        router.add("GET", "s/y/user/{}/medals", this::classMedals);
        router.add("POST", "s/y/user/{}/issue", this::issue);
        router.add("GET", "s/user/{}/medals", this::childMedals);
        router.add("GET", "s/y/medal/{}/{}/medalings", this::classMedalings);
        router.add("GET", "s/user/{}/medal/{}/medalings", this::childMedalings);
        router.add("POST", "s/batchMedals", this::batch);
    }

    /** The class of this org user, seen by its school's staff and by the parents in it. */
    private String classOf(Exchange ex, String classUserId) {
        JSONObject cls = state.classByUserId(classUserId);
        if (cls == null) {
            throw new ApiError(404, 0, "没有这个班级：" + classUserId);
        }
        if (!cls.optString("school").equals(ex.user.optString("school"))
                || !State.isStaff(ex.user) && !state.classUserIdsOf(ex.user).contains(classUserId)) {
            throw new ApiError(403, 0, "不是你的班级");
        }
        return classUserId;
    }

    /** A child, seen by its school's staff and by its parents. */
    private JSONObject childOf(Exchange ex, String childId) {
        JSONObject kid = state.users.get(childId);
        if (kid == null || kid.optInt("type") != 1 || kid.optInt("who") != State.WHO_KID
                || kid.optBoolean("deleted")) {
            throw new ApiError(404, 0, "宝宝不存在：" + childId);
        }
        if (!kid.optString("school").equals(ex.user.optString("school"))
                || !State.isStaff(ex.user) && !state.kidsOf(ex.user).contains(childId)) {
            throw new ApiError(403, 0, "不是你的宝宝");
        }
        return kid;
    }

    private JSONObject medal(String id) {
        JSONObject medal = state.medals.get(id);
        if (medal == null) {
            throw new ApiError(404, 0, "勋章不存在：" + id);
        }
        return medal;
    }

    /** Every medal, with how often it was given to the children matching key/value. */
    private JSONArray counted(String key, String value) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject medal : state.medals.values()) {
            JSONObject json = new JSONObject(medal.toString());
            int count = 0;
            long last = 0;
            for (JSONObject m : state.medalings) {
                if (m.getString("medalId").equals(medal.getString("id")) && m.getString(key).equals(value)) {
                    count++;
                    last = Math.max(last, m.getLong("createAt"));
                }
            }
            json.put("count", count);
            json.put("lastMedalingTime", last);
            data.put(json);
        }
        return data;
    }

    private void classMedals(Exchange ex) throws JSONException {
        ex.data(counted("classUserId", classOf(ex, ex.groups[0])));
    }

    private void childMedals(Exchange ex) throws JSONException {
        ex.data(counted("userId", childOf(ex, ex.groups[0]).getString("id")));
    }

    /** Gives the child the medals in "medalId", each "<medal id>.<stars>"; 400 for a bad one. */
    private void issue(Exchange ex) throws JSONException {
        JSONObject kid = childOf(ex, ex.groups[0]);
        String cls = kid.optString("clsUserId");
        if (!State.isStaff(ex.user) || !State.managesSchool(ex.user) && !state.classUserIdsOf(ex.user).contains(cls)) {
            throw new ApiError(403, 0, "只有孩子的老师可以颁发勋章");
        }
        List<String> given = ex.paramList("medalId");
        if (given.isEmpty()) {
            throw new ApiError(400, 0, "请至少选择一枚勋章");
        }
        JSONArray infos = new JSONArray();
        for (String item : given) {
            int dot = item.lastIndexOf('.');
            String stars = dot > 0 ? item.substring(dot + 1) : "";
            int star = stars.matches("[1-5]") ? Integer.parseInt(stars) : 0;
            if (star == 0 || !state.medals.containsKey(item.substring(0, dot))) {
                throw new ApiError(400, 0, "勋章须为一到五颗星：" + item);
            }
            infos.put(new JSONObject().put("id", item.substring(0, dot)).put("star", star));
        }
        give(ex.user, kid, infos);
        ex.data(new JSONObject());
    }

    /** Stores the medals ("id", "star") given to the child and the activity for its parents. */
    private void give(JSONObject teacher, JSONObject kid, JSONArray infos) throws JSONException {
        String cls = kid.optString("clsUserId");
        JSONObject classRecord = state.classByUserId(cls);
        long at = System.currentTimeMillis();
        for (int i = 0; i < infos.length(); i++) {
            // each gets its own time, so that the lists can page by it
            if (!state.medalings.isEmpty()) {
                at = Math.max(at, state.medalings.get(state.medalings.size() - 1).getLong("createAt") + 1);
            }
            JSONObject m = new JSONObject();
            m.put("id", state.newId(false));
            m.put("medalId", infos.getJSONObject(i).getString("id"));
            m.put("star", infos.getJSONObject(i).getInt("star"));
            m.put("userId", kid.getString("id"));
            m.put("classUserId", cls);
            m.put("desc", classRecord != null ? classRecord.optString("name") : "");
            m.put("sender", teacher.optString("firstName"));
            m.put("senderId", teacher.getString("id"));
            m.put("createAt", at);
            state.medalings.add(m);
        }
        JSONObject act = state.activity(9, teacher.getString("id"),
                new JSONArray().put(kid.optString("momUserId")).put(kid.optString("dadUserId")));
        act.put("target", kid.getString("id"));
        act.put("medals", infos.toString());
        act.put("createAt", at);
    }

    /** For tests: the teacher who signs in with this name gives the child a medal, as she may meanwhile. */
    public static void give(String loginName, String childName, String medalName, int stars) throws JSONException {
        synchronized (running.state) {
            JSONObject kid = null;
            for (JSONObject u : running.state.users.values()) {
                if (u.optInt("type") == 1 && u.optInt("who") == State.WHO_KID
                        && u.optString("firstName").equals(childName)) {
                    kid = u;
                }
            }
            for (JSONObject medal : running.state.medals.values()) {
                if (medal.getString("name").equals(medalName)) {
                    running.give(running.state.users.get(running.state.userIdForLogin(loginName)), kid,
                            new JSONArray().put(new JSONObject().put("id", medal.getString("id")).put("star", stars)));
                }
            }
        }
    }

    private void classMedalings(Exchange ex) throws JSONException {
        medal(ex.groups[0]);
        ex.data(medalings(ex, "classUserId", classOf(ex, ex.groups[1]), ex.groups[0]));
    }

    private void childMedalings(Exchange ex) throws JSONException {
        JSONObject kid = childOf(ex, ex.groups[0]);
        medal(ex.groups[1]);
        ex.data(medalings(ex, "userId", kid.getString("id"), ex.groups[1]));
    }

    private JSONArray medalings(Exchange ex, String key, String value, String medalId) throws JSONException {
        long since = ex.longParam("since", 0);
        long until = ex.longParam("until", 0);
        long count = ex.longParam("count", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : state.medalings) {
            long at = m.getLong("createAt");
            if (m.getString(key).equals(value) && m.getString("medalId").equals(medalId)
                    && (since <= 0 || at > since) && (until <= 0 || at < until)) {
                found.add(0, m);
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : found) {
            if (count > 0 && data.length() >= count) {
                break;
            }
            JSONObject json = new JSONObject(m.toString());
            json.remove("senderId");
            json.remove("classUserId");
            data.put(json);
        }
        return data;
    }

    /** The medals with the ids in "id"; unknown ids are left out. */
    private void batch(Exchange ex) {
        JSONArray data = new JSONArray();
        for (String id : ex.paramList("id")) {
            if (state.medals.containsKey(id)) {
                data.put(state.medals.get(id));
            }
        }
        ex.data(data);
    }
}
