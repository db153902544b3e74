/*
 * Stand-in for the app's school server: the other kinds of notes and the ways to find notes.
 * Surveys (entry 14) and events (entry 13) carry their questions, answers and participants in the
 * note (parseNote's "questions", "answers", "participant", "eventCancelled"); their sender, or one
 * who may manage them, cancels them (api/NoteActionRequest's s/note/<id>/cancel/survey and
 * cancel/event). Parents answer a survey on its page (service/survey/<id>, which
 * SurveyResultActivity shows) and reply to an event from outside the app; each answer or reply
 * becomes an activity (types 20 and 16) for the note's writer. Reposts (api/NoteSubmitRequest's
 * s/note/<id>/repost) are type 18 notes that carry the note they repost as "refNote". Search
 * (api/NoteSearchRequest's s/search/note/hint and s/search/note), favourites
 * (api/FavoriteNoteRequest's s/me/note/favorites) and the timeline of one user, class or school
 * (api/NoteListRequest's s/y/user/<id>/notes and s/y/me/notes, api/UserListRequest's
 * s/y/user/<id>/count).
 */
package xddserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteKindsApi {

    /** The running stand-in's, for the methods for tests. */
    private static NoteKindsApi running;

    private final State state;
    private final NoteApi notes;
    private final NoteEditApi edits;

    NoteKindsApi(State state) {
        this.state = state;
        this.notes = new NoteApi(state);
        this.edits = new NoteEditApi(state);
        running = this;
    }

    void register(Router router) {
        router.add("POST", "s/note/{}/cancel/survey", ex -> cancel(ex, 14));
        router.add("POST", "s/note/{}/cancel/event", ex -> cancel(ex, 13));
        router.add("GET", "service/survey/{}", this::surveyPage);
        router.add("POST", "service/survey/{}", this::surveyAnswer);
        router.add("POST", "s/note/{}/repost", this::repost);
        router.add("POST", "s/search/note/hint", this::hints);
        router.add("POST", "s/search/note", this::search);
        router.add("GET", "s/me/note/favorites", this::favorites);
        router.add("GET", "s/y/user/{}/notes", ex -> timeline(ex, ex.groups[0]));
        router.add("GET", "s/y/me/notes", ex -> timeline(ex, ex.user.getString("id")));
        router.add("GET", "s/y/user/{}/count", this::counts);
    }

    /** For tests: the parent who signs in with this name answers the newest survey whose text starts with this, on its page. */
    public static void answer(String loginName, String text, int option) throws Exception {
        synchronized (running.state) {
            running.answer(running.state.users.get(running.state.userIdForLogin(loginName)), newest(text), option);
        }
    }

    /** For tests: the parent who signs in with this name replies to the newest event whose text starts with this. */
    public static void reply(String loginName, String text, boolean accept) throws Exception {
        synchronized (running.state) {
            JSONObject parent = running.state.users.get(running.state.userIdForLogin(loginName));
            JSONObject n = newest(text);
            running.mayAnswer(parent, n, 13);
            JSONArray replies = running.without(n, "eventReplies", parent.getString("id"));
            JSONObject r = new JSONObject();
            r.put("userId", parent.getString("id"));
            r.put("rejected", accept ? 0 : 1);
            replies.put(r);
            JSONObject ext2 = new JSONObject();
            ext2.put("rejected", accept ? 0 : 1);
            running.activity(n, parent, 16).put("ext2", ext2.toString());
        }
    }

    private static JSONObject newest(String text) throws Exception {
        JSONObject found = null;
        for (JSONObject n : running.state.notes.values()) {
            if (n.optString("text").startsWith(text) && (found == null || n.getLong("createAt") >= found.getLong("createAt"))) {
                found = n;
            }
        }
        return found;
    }

    /**
     * Adds what the note's kind shows: a survey's question and each class's answers (its parents,
     * answered or not), an event's participants (the parents who accepted or declined, the
     * children none of whose parents replied), a repost's note.
     */
    static void decorate(State state, NoteApi notes, JSONObject n, JSONObject json, JSONObject viewer) throws Exception {
        int entry = n.optInt("entry");
        if (entry == 13 || entry == 14) {
            json.put("eventCancelled", n.optInt("eventCancelled"));
            JSONArray classes = json.optJSONArray("clsUserIds");
            if (entry == 14) {
                JSONObject question = new JSONObject();
                question.put("question", n.optString("text"));
                question.put("options", n.optJSONArray("options") != null ? n.getJSONArray("options") : new JSONArray());
                json.put("questions", new JSONArray().put(question));
                JSONArray answers = new JSONArray();
                for (String cls : State.strings(classes)) {
                    JSONObject a = new JSONObject();
                    a.put("classId", cls);
                    a.put("answers", new JSONArray());
                    a.put("noAnswers", new JSONArray());
                    for (String parent : state.classMembers(cls)) {
                        if (State.isParent(state.users.get(parent))) {
                            JSONObject given = find(n.optJSONArray("surveyAnswers"), parent);
                            if (given != null) {
                                a.getJSONArray("answers").put(given);
                            } else {
                                a.getJSONArray("noAnswers").put(parent);
                            }
                        }
                    }
                    answers.put(a);
                }
                json.put("answers", answers);
            } else {
                JSONObject participant = new JSONObject();
                JSONArray accepter = new JSONArray();
                JSONArray rejecter = new JSONArray();
                JSONArray unreplied = new JSONArray();
                JSONArray replies = n.optJSONArray("eventReplies");
                for (int i = 0; replies != null && i < replies.length(); i++) {
                    JSONObject r = replies.getJSONObject(i);
                    (r.optInt("rejected") == 0 ? accepter : rejecter).put(r.getString("userId"));
                }
                for (JSONObject kid : state.users.values()) {
                    if (kid.optInt("type") == 1 && kid.optInt("who") == State.WHO_KID && !kid.optBoolean("deleted")
                            && State.strings(classes).contains(kid.optString("clsUserId"))
                            && find(replies, kid.optString("momUserId")) == null
                            && find(replies, kid.optString("dadUserId")) == null) {
                        unreplied.put(kid.getString("id"));
                    }
                }
                participant.put("accepter", accepter);
                participant.put("rejecter", rejecter);
                participant.put("unRepliedKids", unreplied);
                json.put("participant", participant);
            }
        }
        JSONObject ref = state.notes.get(n.optString("repost"));
        if (n.optInt("type") == 18 && ref != null) {
            json.put("refNote", notes.noteJson(ref, viewer));
        }
    }

    private static JSONObject find(JSONArray items, String userId) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("userId").equals(userId)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** The items of the note's list under key, less the one of this user; the list is created if missing. */
    private JSONArray without(JSONObject n, String key, String userId) throws Exception {
        JSONArray kept = new JSONArray();
        JSONArray items = n.optJSONArray(key);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (!items.getJSONObject(i).optString("userId").equals(userId)) {
                kept.put(items.get(i));
            }
        }
        n.put(key, kept);
        n.put("v", n.optInt("v") + 1);
        return kept;
    }

    /** The note of the path that the user may see, else 404. */
    private JSONObject note(Exchange ex) {
        JSONObject n = state.notes.get(ex.groups[0]);
        if (n == null || n.optBoolean("deleted") || !notes.visible(n, ex.user)) {
            throw new ApiError(404, 0, "动态不存在：" + ex.groups[0]);
        }
        return n;
    }

    /** Profile.canCancelMeetingOrSurveyNote: one who may manage the note, while it is neither cancelled nor over. */
    private void cancel(Exchange ex, int entry) throws Exception {
        JSONObject n = note(ex);
        if (n.optInt("entry") != entry) {
            throw new ApiError(400, 0, "不是" + (entry == 14 ? "调查" : "活动"));
        }
        if (!edits.mayManage(ex.user, n)) {
            throw new ApiError(403, 0, "没有权限取消这条动态");
        }
        if (n.optInt("eventCancelled") != 0 || n.optLong("eventTime") < System.currentTimeMillis()) {
            throw new ApiError(400, 0, "已取消或已结束");
        }
        n.put("eventCancelled", 1);
        n.put("v", n.optInt("v") + 1);
        ex.data(new JSONObject());
    }

    /** A parent of a class the open survey or event concerns, else an error. */
    private void mayAnswer(JSONObject user, JSONObject n, int entry) throws Exception {
        if (n == null || n.optBoolean("deleted") || n.optInt("entry") != entry) {
            throw new ApiError(404, 0, (entry == 14 ? "调查" : "活动") + "不存在");
        }
        JSONArray classes = notes.noteJson(n, user).getJSONArray("clsUserIds");
        boolean member = false;
        for (String cls : State.strings(classes)) {
            member |= state.classUserIdsOf(user).contains(cls);
        }
        if (!State.isParent(user) || !member) {
            throw new ApiError(403, 0, "你不在邀请之列");
        }
        if (n.optInt("eventCancelled") != 0 || n.optLong("eventTime") < System.currentTimeMillis()) {
            throw new ApiError(400, 0, "已取消或已结束");
        }
    }

    private void answer(JSONObject parent, JSONObject n, int option) throws Exception {
        mayAnswer(parent, n, 14);
        JSONArray options = n.optJSONArray("options");
        if (option < 0 || options == null || option >= options.length()) {
            throw new ApiError(400, 0, "选项不存在：" + option);
        }
        JSONObject a = new JSONObject();
        a.put("userId", parent.getString("id"));
        a.put("answer", option);
        without(n, "surveyAnswers", parent.getString("id")).put(a);
        activity(n, parent, 20);
    }

    /** An activity of this type by the user on the note, for its writer; 会议和调查 list it. */
    private JSONObject activity(JSONObject n, JSONObject by, int type) throws Exception {
        JSONObject act = state.activity(type, by.getString("id"),
                new JSONArray().put(n.has("operator") ? n.getString("operator") : n.getString("sender")));
        act.put("category", "event");
        act.put("target", n.getString("id"));
        return act;
    }

    /** The signed-in user of the page's "sessionid=<userid>-<token>" cookie, or null. */
    private JSONObject pageUser(Exchange ex) {
        for (String cookie : ex.headers.getOrDefault("cookie", "").split(";")) {
            cookie = cookie.trim();
            int dash = cookie.lastIndexOf('-');
            if (cookie.startsWith("sessionid=") && dash > 0) {
                return state.userForToken(cookie.substring(10, dash), cookie.substring(dash + 1));
            }
        }
        return null;
    }

    /** The survey's page: its question, how many chose each option, and for a parent asked, the form to answer. */
    private void surveyPage(Exchange ex) throws Exception {
        JSONObject user = pageUser(ex);
        if (user == null) {
            throw new ApiError(401, 401, "请先登录");
        }
        ex.user = user;
        JSONObject n = note(ex);
        JSONArray options = n.optJSONArray("options") != null ? n.getJSONArray("options") : new JSONArray();
        int[] counts = new int[options.length()];
        JSONArray answers = n.optJSONArray("surveyAnswers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            counts[answers.getJSONObject(i).getInt("answer")]++;
        }
        JSONObject mine = find(answers, user.getString("id"));
        boolean asked;
        try {
            mayAnswer(user, n, 14);
            asked = true;
        } catch (ApiError e) {
            asked = false;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(escape(n.optString("text"))).append("</h3>");
        html.append("<form method=\"post\">");
        for (int i = 0; i < options.length(); i++) {
            html.append("<p>");
            if (asked) {
                html.append("<input type=\"radio\" name=\"answer\" value=\"").append(i).append('"')
                        .append(mine != null && mine.getInt("answer") == i ? " checked" : "").append('>');
            }
            html.append(escape(options.getString(i))).append(": ").append(counts[i]).append("</p>");
        }
        html.append(asked ? "<input type=\"submit\"></form>" : "</form>").append("</body></html>");
        ex.bytes(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page's form: the parent's answer, then the page again. */
    private void surveyAnswer(Exchange ex) throws Exception {
        JSONObject user = pageUser(ex);
        if (user == null) {
            throw new ApiError(401, 401, "请先登录");
        }
        answer(user, state.notes.get(ex.groups[0]), (int) ex.longParam("answer", -1));
        surveyPage(ex);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A type 18 note that reposts the path's note (or the note that one reposts), with the text
     * given, as the user or as the school or a class the user stands for (xrep), about whom "about"
     * names, else that org or the school. Profile.canRepostNote: not admins, not parents.
     */
    private void repost(Exchange ex) throws Exception {
        JSONObject source = note(ex);
        JSONObject user = ex.user;
        if (!State.isStaff(user) || State.managesSchool(user) && user.optInt("who") == State.WHO_ADMIN) {
            throw new ApiError(403, 0, "没有权限转发");
        }
        if (source.optInt("entry") == 13 || source.optInt("entry") == 14) {
            throw new ApiError(403, 0, "活动和调查不能转发");
        }
        String xrep = ex.param("xrep");
        JSONObject org = xrep != null ? state.users.get(xrep) : null;
        if (xrep != null && (org == null || org.optInt("type") != 2 || !org.optString("school").equals(user.optString("school")))) {
            throw new ApiError(403, 0, "没有权限以此身份转发：" + xrep);
        }
        JSONArray about = NoteEditApi.about(state, ex, org, xrep);
        JSONObject n = state.addNote(org != null ? xrep : user.getString("id"), 18, source.optInt("entry"),
                (int) ex.longParam("to", 1), ex.param("text", ""), about, System.currentTimeMillis(), false);
        n.put("senderWho", user.optInt("who"));
        if (org != null) {
            n.put("operator", user.getString("id"));
        }
        n.put("repost", source.has("repost") ? source.getString("repost") : source.getString("id"));
        n.put("userTime", ex.longParam("userTime", n.getLong("createAt")));
        n.put("cmtDisabled", (int) ex.longParam("cmtDisabled", 0));
        ex.data(notes.noteJson(n, user));
    }

    /** The notes the user sees, newest first, that match: keyword in the text or in the name of their writer or whom they are about. */
    private List<JSONObject> found(JSONObject viewer, String keyword) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : state.notes.values()) {
            if (n.optBoolean("deleted") || !notes.visible(n, viewer)) {
                continue;
            }
            boolean match = n.optString("text").contains(keyword);
            List<String> people = State.strings(n.optJSONArray("about"));
            people.add(n.optString("sender"));
            people.add(n.optString("operator"));
            for (String id : people) {
                JSONObject u = state.users.get(id);
                match |= u != null && u.optString("firstName").contains(keyword);
            }
            if (match) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        return found;
    }

    /** The school's people whose names hold the keyword, as keyword hints of the user category (3). */
    private void hints(Exchange ex) throws Exception {
        String keyword = ex.param("keyword", "").trim();
        JSONArray data = new JSONArray();
        for (JSONObject u : state.users.values()) {
            if (!keyword.isEmpty() && u.optInt("type") == 1 && !u.optBoolean("deleted")
                    && u.optString("school").equals(ex.user.optString("school"))
                    && u.optString("firstName").contains(keyword)) {
                JSONObject k = new JSONObject();
                k.put("id", u.getString("id"));
                k.put("keyword", u.getString("firstName"));
                k.put("indexedKeyword", u.getString("firstName"));
                k.put("cat", 3);
                data.put(k);
            }
        }
        ex.data(data);
    }

    /** A page ("page" from 0, "pageSize") of the notes found, with their total. */
    private void search(Exchange ex) throws Exception {
        String keyword = ex.param("keyword", "").trim();
        if (keyword.isEmpty()) {
            throw new ApiError(400, 0, "请输入关键词");
        }
        List<JSONObject> found = found(ex.user, keyword);
        JSONObject data = new JSONObject();
        data.put("total", found.size());
        data.put("notes", page(ex, found));
        ex.data(data);
    }

    private JSONArray page(Exchange ex, List<JSONObject> all) throws Exception {
        int size = (int) Math.max(1, ex.longParam("pageSize", 20));
        int from = (int) Math.max(0, ex.longParam("page", 0)) * size;
        JSONArray page = new JSONArray();
        for (JSONObject n : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            page.put(notes.noteJson(n, ex.user));
        }
        return page;
    }

    /** The user's favourites that are still there and seen, newest first, a page at a time. */
    private void favorites(Exchange ex) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : state.notes.values()) {
            if (!n.optBoolean("deleted") && notes.visible(n, ex.user)
                    && State.strings(n.optJSONArray("favoritedBy")).contains(ex.user.getString("id"))) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        ex.data(page(ex, found));
    }

    /** Whether the note is of this user, class or school: written by or as it, or about it. */
    private static boolean of(JSONObject n, String id) {
        return id.equals(n.optString("sender")) || id.equals(n.optString("operator"))
                || State.strings(n.optJSONArray("about")).contains(id);
    }

    /** The notes of one user, class or school that the viewer sees, newest first, paged as the home timeline ("entry" keeps one entry). */
    private void timeline(Exchange ex, String id) throws Exception {
        JSONObject owner = state.users.get(id);
        if (owner == null || !owner.optString("school").equals(ex.user.optString("school"))) {
            throw new ApiError(404, 0, "没有这个用户：" + id);
        }
        long since = ex.longParam("since", 0);
        long until = ex.longParam("until", 0);
        long entry = ex.longParam("entry", 0);
        int count = (int) Math.max(1, Math.min(100, ex.longParam("count", 25)));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : state.notes.values()) {
            long at = n.getLong("createAt");
            if (!n.optBoolean("deleted") && of(n, id) && notes.visible(n, ex.user) && (since == 0 || at > since)
                    && (until == 0 || at < until) && (entry == 0 || n.optInt("entry") == entry)) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        JSONArray data = new JSONArray();
        for (JSONObject n : found.subList(0, Math.min(count, found.size()))) {
            data.put(notes.noteJson(n, ex.user));
        }
        ex.data(data);
    }

    /** What the timeline's cover counts for a user, class or school: its notes, children, teachers and classes. */
    private void counts(Exchange ex) throws Exception {
        JSONObject owner = state.users.get(ex.groups[0]);
        if (owner == null || !owner.optString("school").equals(ex.user.optString("school"))) {
            throw new ApiError(404, 0, "没有这个用户：" + ex.groups[0]);
        }
        String id = owner.getString("id");
        boolean school = owner.optInt("type") == 2 && owner.optInt("orgType") == 1;
        int notesCount = 0, kids = 0, teachers = 0, classes = 0;
        for (JSONObject n : state.notes.values()) {
            notesCount += !n.optBoolean("deleted") && of(n, id) && notes.visible(n, ex.user) ? 1 : 0;
        }
        for (JSONObject u : state.users.values()) {
            if (u.optBoolean("deleted") || !u.optString("school").equals(owner.optString("school"))) {
                continue;
            }
            Set<String> in = state.classUserIdsOf(u);
            boolean ours = school || in.contains(id);
            kids += ours && u.optInt("type") == 1 && u.optInt("who") == State.WHO_KID ? 1 : 0;
            teachers += ours && State.isStaff(u) && (school || State.strings(u.optJSONArray("chargeOf")).contains(id)) ? 1 : 0;
            classes += school && u.optInt("type") == 2 && u.optInt("orgType") == 3 ? 1 : 0;
        }
        JSONObject data = new JSONObject();
        data.put("note", notesCount);
        data.put("student", kids);
        data.put("teacher", teachers);
        data.put("class", classes);
        data.put("friend", 0);
        ex.data(data);
    }
}
