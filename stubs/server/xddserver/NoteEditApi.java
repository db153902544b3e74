/*
 * Stand-in for the app's school server: what users do to the notes of the timeline. Publishing
 * (api/NoteSubmitRequest's POST s/note, with the files the app uploaded first through FileApi as
 * "attachments"), deleting (its PUT s/note/<id>, which arrives as DELETE), marking notes seen
 * (s/batch/see); comments (api/NoteCommentRequest: s/note/<id>/comment, s/note/<id>/comments) and
 * likes (s/note/<id>/emotion), with the lists of likes and visits (api/NoteVisitRequest);
 * favourites (api/FavoriteNoteRequest's s/note/<id>/favorite); putting a note on top and shielding
 * a parent's note (api/NoteActionRequest's s/note/<id>/top/<1|0> and s/shield/note/<id>). Who may
 * do what follows the app's own rules (entity.Profile's canManageNote, canTopNote, canShieldNote,
 * canDeleteComment). Each change raises the note's version "v", so the app fetches it again.
 */
package xddserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteEditApi {

    /** How many notes of a school may be on top at once (NoteActionRequest answers 403 code 20 above). */
    static final int MAX_TOP = 3;
    /** Entries that may be put on top (entity.Note.canTop). */
    private static final List<Integer> TOP_ENTRIES = List.of(6, 7, 10, 11, 12, 13, 14);
    /** Comments a page (NoteCommentRequest's hasMore). */
    private static final int PAGE = 20;
    /** People a page (VisitorLoadTask asks for page size / 100). */
    private static final int PEOPLE_PAGE = 100;

    /** The running stand-in's, for the methods for tests. */
    private static State running;

    private final State state;
    private final NoteApi notes;

    NoteEditApi(State state) {
        this.state = state;
        this.notes = new NoteApi(state);
        running = state;
    }

    /** For tests: a copy of the newest note (deleted ones too) whose text starts with this, or null. */
    public static JSONObject note(String text) throws Exception {
        synchronized (running) {
            JSONObject found = null;
            for (JSONObject n : running.notes.values()) {
                if (n.optString("text").startsWith(text) && (found == null || n.getLong("createAt") >= found.getLong("createAt"))) {
                    found = n;
                }
            }
            return found == null ? null : new JSONObject(found.toString());
        }
    }

    /** For tests: the newest note whose text starts with this is deleted meanwhile, as its sender may do from another phone. */
    public static void delete(String text) throws Exception {
        synchronized (running) {
            JSONObject n = running.notes.get(note(text).getString("id"));
            n.put("deleted", true);
            changed(n);
        }
    }

    /** For tests: the user who signs in with this name publishes text notes about the school meanwhile, from another phone. */
    public static void publish(String loginName, String... texts) throws Exception {
        synchronized (running) {
            String userId = running.userIdForLogin(loginName);
            JSONArray school = new JSONArray().put(running.schools.get(running.users.get(userId).getString("school")).getString("userId"));
            long at = System.currentTimeMillis() - texts.length;
            for (String text : texts) {
                running.addNote(userId, 1, 6, 1, text, school, ++at, false);
            }
        }
    }

    void register(Router router) {
        router.add("POST", "s/note", this::publish);
        router.add("DELETE", "s/note/{}", this::delete);
        router.add("POST", "s/batch/see", this::see);
        router.add("POST", "s/note/{}/comment", this::comment);
        router.add("DELETE", "s/note/{}/comment", this::deleteComment);
        router.add("GET", "s/note/{}/comments", this::comments);
        router.add("POST", "s/note/{}/emotion", ex -> emotion(ex, true));
        router.add("DELETE", "s/note/{}/emotion", ex -> emotion(ex, false));
        router.add("GET", "s/note/{}/emotions", ex -> people(ex, "emotions"));
        router.add("GET", "s/note/{}/visits/ex", ex -> people(ex, "visits"));
        router.add("POST", "s/note/{}/favorite", ex -> favorite(ex, true));
        router.add("DELETE", "s/note/{}/favorite", ex -> favorite(ex, false));
        router.add("POST", "s/note/{}/top/{}", this::top);
        router.add("POST", "s/shield/note/{}", ex -> shield(ex, true));
        router.add("DELETE", "s/shield/note/{}", ex -> shield(ex, false));
    }

    /** The note of the path that the user may see, else 404. */
    private JSONObject note(Exchange ex) {
        JSONObject n = state.notes.get(ex.groups[0]);
        if (n == null || n.optBoolean("deleted") || !notes.visible(n, ex.user)) {
            throw new ApiError(404, 0, "动态不存在：" + ex.groups[0]);
        }
        return n;
    }

    private static void changed(JSONObject n) throws Exception {
        n.put("v", n.optInt("v") + 1);
    }

    private static JSONArray list(JSONObject n, String key) throws Exception {
        if (n.optJSONArray(key) == null) {
            n.put(key, new JSONArray());
        }
        return n.getJSONArray(key);
    }

    /** Whether the user may publish as this org user: the school or a class of the user's school. */
    private boolean mayActFor(JSONObject user, JSONObject org) {
        if (org == null || org.optInt("type") != 2 || !org.optString("school").equals(user.optString("school"))) {
            return false;
        }
        int who = user.optInt("who");
        if (State.managesSchool(user) || who == State.WHO_DOCTOR) {
            return true;
        }
        boolean school = org.optInt("orgType") == 1;
        return school ? who == State.WHO_FORM_MASTER
                : State.isStaff(user) && State.strings(user.optJSONArray("chargeOf")).contains(org.optString("id"));
    }

    /**
     * Whom a note concerns: the users its "about" names, each of the sender's school, else the org
     * it is sent as (xrep) or the school.
     */
    static JSONArray about(State state, Exchange ex, JSONObject org, String xrep) throws Exception {
        JSONObject user = ex.user;
        JSONArray about = new JSONArray();
        for (String id : ex.paramList("about")) {
            JSONObject target = state.users.get(id);
            if (target == null || !target.optString("school").equals(user.optString("school"))) {
                throw new ApiError(400, 0, "提到的人不在本园：" + id);
            }
            about.put(id);
        }
        if (about.length() == 0) {
            about.put(org != null ? xrep : state.schools.get(user.optString("school")).optString("userId"));
        }
        return about;
    }

    /**
     * The note as text, photos, video or voice, sent as the user or, with xrep, as the school or a
     * class the user stands for; "about" names whom it concerns, else that org or the school.
     */
    private void publish(Exchange ex) throws Exception {
        JSONObject user = ex.user;
        String xrep = ex.param("xrep");
        JSONObject org = xrep != null ? state.users.get(xrep) : null;
        if (xrep != null && !mayActFor(user, org)) {
            throw new ApiError(403, 0, "没有权限以此身份发布：" + xrep);
        }
        int to = (int) ex.longParam("to", 1);
        if (to == 2 && !State.isStaff(user)) {
            throw new ApiError(403, 0, "只有教职工可以发布给教职工");
        }
        JSONArray about = about(state, ex, org, xrep);
        int type = (int) ex.longParam("type", 1);
        String text = ex.param("text", "");
        JSONArray images = new JSONArray();
        String voice = null;
        long len = 0;
        JSONArray attachments = new JSONArray(ex.param("attachments", "[]"));
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject a = attachments.getJSONObject(i);
            State.StoredFile file = state.files.get(a.optString("oid"));
            if (file == null || !file.owner.equals(user.optString("id"))) {
                throw new ApiError(400, 0, "没有上传这个文件：" + a.optString("oid"));
            }
            if (file.type == 'a') {
                voice = state.fileUrl(a.getString("oid"));
                len = a.optLong("len");
            } else {
                JSONObject image = new JSONObject();
                image.put("url", state.fileUrl(a.getString("oid")));
                image.put("picWidth", a.optInt("picWidth", a.optInt("width")));
                image.put("picHeight", a.optInt("picHeight", a.optInt("height")));
                images.put(image);
            }
        }
        if ((type == 2 || type == 10) && images.length() == 0 || type == 17 && voice == null
                || text.trim().isEmpty() && images.length() == 0 && voice == null) {
            throw new ApiError(400, 0, "动态内容不能为空");
        }
        JSONObject n = state.addNote(org != null ? xrep : user.getString("id"), type,
                (int) ex.longParam("entry", 6), to, voice != null ? voice : text, about,
                System.currentTimeMillis(), false);
        // the role of the one who wrote it, also when written as an org (Profile.canManageNote)
        n.put("senderWho", user.optInt("who"));
        if (org != null) {
            n.put("operator", user.getString("id"));
        }
        if (images.length() > 0) {
            n.put("images", images);
        }
        n.put("len", len);
        n.put("userTime", ex.longParam("userTime", n.getLong("createAt")));
        n.put("cmtDisabled", (int) ex.longParam("cmtDisabled", 0));
        n.put("secret", "1".equals(ex.param("secret")));
        if (ex.param("at[name]") != null) {
            JSONObject at = new JSONObject();
            at.put("name", ex.param("at[name]"));
            at.put("location", new JSONArray().put(Double.parseDouble(ex.param("at[long]", "0")))
                    .put(Double.parseDouble(ex.param("at[lat]", "0"))));
            n.put("at", at);
        }
        if (ex.param("eventTime") != null) {
            n.put("eventTime", ex.longParam("eventTime", 0));
        }
        if (ex.param("options") != null) {
            n.put("options", new JSONArray(ex.param("options")));
        }
        ex.data(notes.noteJson(n, user));
    }

    /**
     * Profile.canManageNote: a note to the staff only by its sender, a parent's by no one, the
     * doctor's by the head, admins and the doctor, the others by the head and admins, and by staff
     * of at least the writer's rank in charge of the class it was written as.
     */
    boolean mayManage(JSONObject user, JSONObject n) {
        String id = user.optString("id");
        int writer = n.optInt("senderWho");
        if (n.optInt("to") == 2 || n.optInt("entry") == 100) {
            return id.equals(n.optString("sender"));
        }
        if (writer == State.WHO_DAD || writer == State.WHO_MOM) {
            return false;
        }
        if (writer == State.WHO_DOCTOR) {
            return State.managesSchool(user) || user.optInt("who") == State.WHO_DOCTOR;
        }
        if (State.managesSchool(user)) {
            return true;
        }
        int who = user.optInt("who");
        List<String> charge = State.strings(user.optJSONArray("chargeOf"));
        if (rank(who) < rank(writer)) {
            return false;
        }
        if (who == State.WHO_FORM_MASTER) {
            List<String> classes = State.strings(notesClasses(n));
            return writer == State.WHO_TEACHER ? charge.contains(n.optString("sender"))
                    : !classes.isEmpty() && charge.containsAll(classes);
        }
        return who == State.WHO_TEACHER && charge.contains(n.optString("sender"));
    }

    private JSONArray notesClasses(JSONObject n) {
        try {
            return notes.noteJson(n, new JSONObject()).getJSONArray("clsUserIds");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** User.isRoleGreater's weights. */
    private static int rank(int who) {
        switch (who) {
        case State.WHO_MASTER:
        case State.WHO_ADMIN: return 40;
        case State.WHO_FORM_MASTER: return 30;
        case State.WHO_TEACHER: return 20;
        case State.WHO_DOCTOR: return 10;
        default: return 0;
        }
    }

    private void delete(Exchange ex) throws Exception {
        JSONObject n = note(ex);
        if (!mayManage(ex.user, n)) {
            throw new ApiError(403, 0, "没有权限删除这条动态");
        }
        n.put("deleted", true);
        changed(n);
        ex.data(new JSONObject());
    }

    /** The user has seen these notes ("id", one each). */
    private void see(Exchange ex) throws Exception {
        String userId = ex.user.getString("id");
        for (String id : ex.paramList("id")) {
            JSONObject n = state.notes.get(id);
            if (n != null && !n.optBoolean("deleted") && notes.visible(n, ex.user)
                    && !State.strings(list(n, "visits")).contains(userId)) {
                list(n, "visits").put(userId);
                changed(n);
            }
        }
        ex.data(new JSONObject());
    }

    /** A text comment, or a voice one (the file in "voice", its length in "len"), maybe a reply. */
    private void comment(Exchange ex) throws Exception {
        JSONObject n = note(ex);
        if (n.optInt("cmtDisabled") != 0) {
            throw new ApiError(403, 0, "这条动态不允许评论");
        }
        JSONObject c = new JSONObject();
        Exchange.Part voice = ex.files.get("voice");
        String text = ex.param("text", "");
        if (voice != null) {
            c.put("type", 1);
            c.put("text", state.fileUrl(state.storeFile('a', voice.data, ex.user.getString("id"))));
            c.put("len", ex.longParam("len", 0));
        } else if (!text.trim().isEmpty()) {
            c.put("type", 0);
            c.put("text", text);
            c.put("len", 0);
        } else {
            throw new ApiError(400, 0, "评论内容不能为空");
        }
        String reply = ex.param("replyUserId");
        if (reply != null && !reply.isEmpty() && state.users.get(reply) == null) {
            throw new ApiError(400, 0, "回复的用户不存在：" + reply);
        }
        // createAt tells a note's comments apart (the app deletes one by it)
        long at = System.currentTimeMillis();
        JSONArray comments = list(n, "comments");
        for (int i = 0; i < comments.length(); i++) {
            at = Math.max(at, comments.getJSONObject(i).optLong("createAt") + 1);
        }
        c.put("createAt", at);
        c.put("userId", ex.user.getString("id"));
        c.put("replyUserId", reply != null ? reply : "");
        c.put("loc", ex.param("loc", ""));
        comments.put(c);
        changed(n);
        ex.data(c);
    }

    /** Profile.canDeleteComment: its writer, the note's sender, or one who may manage the note. */
    private void deleteComment(Exchange ex) throws Exception {
        JSONObject n = note(ex);
        long at = ex.longParam("createAt", -1);
        JSONArray comments = list(n, "comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (c.optLong("createAt") == at) {
                String id = ex.user.getString("id");
                if (!id.equals(c.optString("userId")) && !id.equals(n.optString("sender")) && !mayManage(ex.user, n)) {
                    throw new ApiError(403, 0, "没有权限删除这条评论");
                }
                comments.remove(i);
                changed(n);
                ex.data(new JSONObject());
                return;
            }
        }
        throw new ApiError(404, 0, "评论不存在：" + at);
    }

    /** The newest PAGE comments before "until" (all with until 0), oldest first, and hasMore. */
    private void comments(Exchange ex) throws Exception {
        JSONObject n = note(ex);
        long until = ex.longParam("until", 0);
        List<JSONObject> older = new ArrayList<>();
        JSONArray comments = list(n, "comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (until <= 0 || c.optLong("createAt") < until) {
                older.add(c);
            }
        }
        JSONObject data = new JSONObject();
        data.put("comments", new JSONArray(older.subList(Math.max(0, older.size() - PAGE), older.size())));
        data.put("hasMore", older.size() > PAGE ? 1 : 0);
        ex.data(data);
    }

    /** A like (emotion 4) given or taken back. */
    private void emotion(Exchange ex, boolean add) throws Exception {
        JSONObject n = note(ex);
        String userId = ex.user.getString("id");
        JSONArray emotions = list(n, "emotions");
        for (int i = emotions.length() - 1; i >= 0; i--) {
            if (userId.equals(emotions.getJSONObject(i).optString("userId"))) {
                emotions.remove(i);
            }
        }
        if (add) {
            JSONObject e = new JSONObject();
            e.put("userId", userId);
            e.put("emotion", (int) ex.longParam("emotion", 4));
            e.put("createAt", System.currentTimeMillis());
            emotions.put(e);
            // one who likes a note has seen it (as NoteStore.updateLiked keeps it)
            if (!State.strings(list(n, "visits")).contains(userId)) {
                list(n, "visits").put(userId);
            }
        }
        changed(n);
        ex.data(new JSONObject());
    }

    /** Who liked or saw the note, newest first, a page ("page" from 0) of PEOPLE_PAGE at a time. */
    private void people(Exchange ex, String key) throws Exception {
        JSONObject n = note(ex);
        JSONArray all = list(n, key);
        int page = (int) Math.max(0, ex.longParam("page", 0));
        JSONArray items = new JSONArray();
        for (int i = all.length() - 1 - page * PEOPLE_PAGE; i >= 0 && items.length() < PEOPLE_PAGE; i--) {
            items.put(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put(key, items);
        data.put("hasMore", all.length() > (page + 1) * PEOPLE_PAGE ? 1 : 0);
        ex.data(data);
    }

    private void favorite(Exchange ex, boolean add) throws Exception {
        JSONObject n = note(ex);
        String userId = ex.user.getString("id");
        JSONArray by = list(n, "favoritedBy");
        List<String> ids = State.strings(by);
        if (add && !ids.contains(userId)) {
            by.put(userId);
        } else if (!add && ids.contains(userId)) {
            by.remove(ids.indexOf(userId));
        }
        ex.data(new JSONObject());
    }

    /**
     * Top 1 puts the note on top: it moves to the head of the timeline (createAt now) and keeps
     * when it was written in realCreateAt; top 0 takes it back to its place.
     */
    private void top(Exchange ex) throws Exception {
        JSONObject n = note(ex);
        if (!TOP_ENTRIES.contains(n.optInt("entry")) || !mayManage(ex.user, n)) {
            throw new ApiError(403, 0, "没有权限置顶这条动态");
        }
        boolean onTop = n.optLong("realCreateAt") > 0;
        if (ex.groups[1].equals("1") && !onTop) {
            int topped = 0;
            for (JSONObject other : state.notes.values()) {
                if (!other.optBoolean("deleted") && other.optLong("realCreateAt") > 0
                        && other.optString("school").equals(n.optString("school"))) {
                    topped++;
                }
            }
            if (topped >= MAX_TOP) {
                throw new ApiError(403, 20, "最多只能置顶 " + MAX_TOP + " 条动态");
            }
            n.put("realCreateAt", n.getLong("createAt"));
            n.put("createAt", System.currentTimeMillis());
        } else if (ex.groups[1].equals("0") && onTop) {
            n.put("createAt", n.getLong("realCreateAt"));
            n.remove("realCreateAt");
        } else if (!ex.groups[1].matches("[01]")) {
            throw new ApiError(400, 0, "置顶参数只能是 0 或 1");
        }
        changed(n);
        ex.data(notes.noteJson(n, ex.user));
    }

    /** Staff shield a parent's note (POST) or lift it (DELETE); a shielded note is hidden from other parents. */
    private void shield(Exchange ex, boolean on) throws Exception {
        JSONObject n = note(ex);
        JSONObject sender = state.users.get(n.optString("sender"));
        int who = ex.user.optInt("who");
        if (!State.isStaff(ex.user) || who == State.WHO_DOCTOR || sender == null || !State.isParent(sender)) {
            throw new ApiError(403, 0, "没有权限屏蔽这条动态");
        }
        if (n.optInt("shielded") == (on ? 1 : 0)) {
            throw new ApiError(400, 0, on ? "已屏蔽" : "未屏蔽");
        }
        n.put("shielded", on ? 1 : 0);
        changed(n);
        ex.data(new JSONObject());
    }
}
