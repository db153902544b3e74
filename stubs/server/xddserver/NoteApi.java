/*
 * Stand-in for the app's school server: the notes of the home timeline (api/NoteListRequest's
 * s/y/me/home, paged by createAt with since, until and count) and notes by id
 * (api/NoteBatchRequest's s/batch/note), and what others did to the user's notes
 * (api/ActivitiesRequest's s/activities and s/activities/unread). A note is "about" the school,
 * classes or children;
 * who sees it follows from that and from the viewer's role, and friends by an accepted request
 * (ConnectionApi) see each other's notes.
 */
package xddserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class NoteApi {

    /** Keys of a note as parseNote reads them, as far as the record holds them. */
    private static final String[] NOTE_KEYS = { "id", "sender", "senderWho", "type", "entry", "to", "text",
            "about", "createAt", "realCreateAt", "v", "secret", "deleted", "images", "len", "at", "userTime",
            "cmtDisabled", "operator", "with", "eventTime", "options", "questions", "shielded" };

    private final State state;

    NoteApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/y/me/home", this::home);
        router.add("POST", "s/batch/note", this::batchNote);
        router.add("GET", "s/activities", this::activities);
        router.add("GET", "s/activities/unread", this::unreadActivities);
    }

    /**
     * The list of 消息提醒 (api/ActivitiesRequest): newest first, before "until", of the
     * "category" asked for (all without one), at most "count"; "unread" counts those since the
     * list was last fetched, and the list is then read.
     */
    private void activities(Exchange ex) throws Exception {
        int count = (int) Math.max(1, Math.min(100, ex.longParam("count", 25)));
        List<JSONObject> found = activities(ex.user, ex.longParam("until", 0), ex.param("category", ""));
        long readAt = ex.user.optLong("activitiesReadAt", 0);
        int unread = 0;
        for (JSONObject act : found) {
            unread += act.optLong("createAt") > readAt ? 1 : 0;
        }
        ex.user.put("activitiesReadAt", System.currentTimeMillis());
        JSONObject answer = new JSONObject();
        answer.put("data", new JSONArray(found.subList(0, Math.min(count, found.size()))));
        answer.put("unread", unread);
        ex.json(answer);
    }

    /** The activities since the list was last fetched (api/ActivitiesRequest's mode 0); none is marked read. */
    private void unreadActivities(Exchange ex) throws Exception {
        long readAt = ex.user.optLong("activitiesReadAt", 0);
        JSONArray data = new JSONArray();
        for (JSONObject act : activities(ex.user, 0, "")) {
            if (act.optLong("createAt") > readAt) {
                data.put(act);
            }
        }
        ex.data(data);
    }

    /**
     * What others did to the user's notes: comments (type 1, category "comment") and emotions
     * (type 3), and the activities the server made for the user; newest first, before "until" (if
     * not 0), of this category (any if empty).
     */
    private List<JSONObject> activities(JSONObject user, long until, String category) throws Exception {
        String userId = user.getString("id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : state.notes.values()) {
            if (n.optBoolean("deleted") || !userId.equals(n.optString("sender"))) {
                continue;
            }
            for (String list : new String[] { "comments", "emotions" }) {
                JSONArray items = n.optJSONArray(list);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    long at = item.optLong("createAt");
                    if (!userId.equals(item.optString("userId")) && (until <= 0 || at < until)) {
                        JSONObject act = new JSONObject();
                        act.put("id", n.getString("id") + list.charAt(0) + i);
                        act.put("type", list.equals("comments") ? 1 : 3);
                        act.put("sender", item.optString("userId"));
                        act.put("replyUserId", item.optString("replyUserId"));
                        act.put("target", n.getString("id"));
                        act.put("ext", item.optString("text"));
                        act.put("createAt", at);
                        if (list.equals("comments")) {
                            act.put("category", "comment");
                        }
                        found.add(act);
                    }
                }
            }
        }
        // and those the server made for the user, such as a child's medals (MedalApi)
        for (JSONObject act : state.activities) {
            if (State.strings(act.optJSONArray("to")).contains(userId) && (until <= 0 || act.optLong("createAt") < until)) {
                found.add(act);
            }
        }
        found.removeIf(act -> !category.isEmpty() && !category.equals(act.optString("category")));
        found.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        return found;
    }

    /** Newest first: notes after "since" and before "until" (createAt in ms), at most "count". */
    private void home(Exchange ex) throws Exception {
        long since = ex.longParam("since", 0);
        long until = ex.longParam("until", 0);
        int count = (int) Math.max(1, Math.min(100, ex.longParam("count", 25)));
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject n : state.notes.values()) {
            long at = n.getLong("createAt");
            if (!n.optBoolean("deleted") && visible(n, ex.user) && (since == 0 || at > since)
                    && (until == 0 || at < until)) {
                page.add(n);
            }
        }
        page.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        JSONArray data = new JSONArray();
        for (JSONObject n : page.subList(0, Math.min(count, page.size()))) {
            data.put(noteJson(n, ex.user));
        }
        ex.data(data);
    }

    /** Each "id" is "<noteId>.<version>"; a note comes back unless the app already holds that version. */
    private void batchNote(Exchange ex) throws Exception {
        JSONArray data = new JSONArray();
        for (String entry : ex.paramList("id")) {
            int dot = entry.lastIndexOf('.');
            JSONObject n = state.notes.get(dot >= 0 ? entry.substring(0, dot) : entry);
            String version = dot >= 0 ? entry.substring(dot + 1) : "0";
            if (n != null && visible(n, ex.user) && (version.equals("0") || !version.equals(n.optString("v")))) {
                data.put(noteJson(n, ex.user));
            }
        }
        ex.data(data);
    }

    /**
     * Senders see their notes; the head, admins and the doctor see all of their school; others
     * see notes about the school, their classes, their children or themselves, and teachers also
     * those about children in their classes; friends by an accepted request see each other's.
     * Notes to staff (to = 2) are hidden from parents.
     */
    boolean visible(JSONObject note, JSONObject viewer) {
        if (!note.optString("school").equals(viewer.optString("school"))) {
            return false;
        }
        if (note.optString("sender").equals(viewer.optString("id"))) {
            return true;
        }
        if (note.optInt("shielded") == 1 && !State.isStaff(viewer)) {
            return false;
        }
        if (note.optInt("to") == 2 && !State.isStaff(viewer)) {
            return false;
        }
        JSONObject request = state.friendRequest(note.optString("sender"), viewer.optString("id"));
        if (request != null && request.optBoolean("accepted")) {
            return true;
        }
        if (State.managesSchool(viewer) || viewer.optInt("who") == State.WHO_DOCTOR) {
            return true;
        }
        Set<String> classes = state.classUserIdsOf(viewer);
        JSONObject school = state.schools.get(viewer.optString("school"));
        for (String about : State.strings(note.optJSONArray("about"))) {
            JSONObject target = state.users.get(about);
            if (about.equals(viewer.optString("id")) || classes.contains(about)
                    || state.kidsOf(viewer).contains(about)
                    || (school != null && about.equals(school.optString("userId")))
                    || (target != null && State.isStaff(viewer) && classes.contains(target.optString("clsUserId")))) {
                return true;
            }
        }
        return false;
    }

    /** The class org users a note reaches: every class for the school, or the class of a child. */
    private JSONArray classUserIds(JSONObject note) {
        Set<String> ids = new LinkedHashSet<>();
        for (String about : State.strings(note.optJSONArray("about"))) {
            JSONObject target = state.users.get(about);
            if (target == null) {
                continue;
            }
            if (target.optInt("type") == 2 && target.optInt("orgType") == 1) {
                for (JSONObject c : state.classes.values()) {
                    if (c.optString("school").equals(target.optString("school"))) {
                        ids.add(c.optString("userId"));
                    }
                }
            } else if (target.optInt("type") == 2) {
                ids.add(about);
            } else if (!target.optString("clsUserId").isEmpty()) {
                ids.add(target.optString("clsUserId"));
            }
        }
        return new JSONArray(new ArrayList<>(ids));
    }

    JSONObject noteJson(JSONObject n, JSONObject viewer) throws Exception {
        JSONObject json = State.copy(n, NOTE_KEYS, new JSONObject());
        json.put("clsUserIds", classUserIds(n));
        for (String list : new String[] { "comments", "emotions", "visits" }) {
            JSONArray items = n.optJSONArray(list);
            json.put(list, items != null ? items : new JSONArray());
            json.put(list.substring(0, list.length() - 1) + "Count", items != null ? items.length() : 0);
        }
        JSONArray favoritedBy = n.optJSONArray("favoritedBy");
        json.put("favorited", State.strings(favoritedBy).contains(viewer.optString("id")) ? 1 : 0);
        NoteKindsApi.decorate(state, this, n, json, viewer);
        return json;
    }
}
