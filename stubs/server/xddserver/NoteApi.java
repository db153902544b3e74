/*
 * Stand-in for the app's school server: the notes of the home timeline (api/NoteListRequest's
 * s/y/me/home, paged by createAt with since, until and count) and notes by id
 * (api/NoteBatchRequest's s/batch/note). A note is "about" the school, classes or children;
 * who sees it follows from that and from the viewer's role.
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
            "cmtDisabled", "operator", "with", "eventTime", "options", "questions" };

    private final State state;

    NoteApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/y/me/home", this::home);
        router.add("POST", "s/batch/note", this::batchNote);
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
     * those about children in their classes. Notes to staff (to = 2) are hidden from parents.
     */
    boolean visible(JSONObject note, JSONObject viewer) {
        if (!note.optString("school").equals(viewer.optString("school"))) {
            return false;
        }
        if (note.optString("sender").equals(viewer.optString("id"))) {
            return true;
        }
        if (note.optInt("to") == 2 && !State.isStaff(viewer)) {
            return false;
        }
        if (State.managesSchool(viewer) || viewer.optInt("who") == State.WHO_DOCTOR) {
            return true;
        }
        Set<String> classes = state.classUserIdsOf(viewer);
        JSONObject school = state.schools.get(viewer.optString("school"));
        for (String about : State.strings(note.optJSONArray("about"))) {
            JSONObject target = state.users.get(about);
            if (about.equals(viewer.optString("id")) || classes.contains(about)
                    || State.strings(viewer.optJSONArray("chargeOf")).contains(about)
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
        return json;
    }
}
