/*
 * Stand-in for the app's school server: a class's children (api/StudentRequest's class list,
 * s/y/class/<id>/student), the day's check-in (check/0) and check-out (check/1) and health checks
 * (api/ClassStudentRequest, s/y/class/<id>/student/check/<n> and .../health), the daily and monthly
 * check reports (api/CheckReportRequest, s/y/check/daily|monthly/report/<id>) and a class's
 * statistics (api/ClassReportRequest, s/y/class/<id>/report/statistics). Classes are named by
 * their own id. Checks are kept here, by day (yyyy-MM-dd) and child. The class's teachers and the
 * head check children in and out (the doctor too for health); others get 403, a child not in the
 * class or a bad health state 400, an unknown class 404.
 */
package xddserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChecksApi {

    /** The health states the app sends (R.array.check_health_status) and the monthly report's keys for them. */
    private static final String[] STATES = { "健康", "留观", "用药" };
    private static final String[] MONTHLY_KEYS = { "健康", "观察", "服药" };
    private static final String[] KINDS = { "checkedIn", "checkedOut" };
    private static final long DAY = 24L * 3600 * 1000;

    /** The running stand-in's, for takeOffClasses. */
    private static State running;

    private final State state;
    /** day -> child id -> {"checkedIn", "checkedOut", "healthCheck"}, each {"userId" (who checked), "createAt", ...}. */
    private final Map<String, Map<String, JSONObject>> days = new HashMap<>();

    ChecksApi(State state) {
        this.state = state;
        running = state;
    }

    /** For tests: takes the teacher who signs in with this name off her classes, as the head may do meanwhile. */
    public static void takeOffClasses(String loginName) throws JSONException {
        synchronized (running) {
            running.users.get(running.userIdForLogin(loginName)).put("chargeOf", new JSONArray());
        }
    }

    void register(Router router) {
        router.add("GET", "s/y/class/{}/student", this::students);
        router.add("GET", "s/y/class/{}/student/check/{}", this::checked);
        router.add("POST", "s/y/class/{}/student/check/{}", this::check);
        router.add("GET", "s/y/class/{}/student/health", this::health);
        router.add("POST", "s/y/class/{}/student/health", this::submitHealth);
        router.add("GET", "s/y/check/daily/report/{}", this::dailyReport);
        router.add("GET", "s/y/check/monthly/report/{}", this::monthlyReport);
        router.add("GET", "s/y/class/{}/report/statistics", this::statistics);
    }

    /**
     * The class of the path, if the user's school has it: the school's staff read it (its parents
     * too, where parentsToo), its teachers and the head write.
     */
    private JSONObject classOf(Exchange ex, boolean write, boolean parentsToo) {
        JSONObject cls = state.classes.get(ex.groups[0]);
        if (cls == null) {
            throw new ApiError(404, 0, "没有这个班级：" + ex.groups[0]);
        }
        boolean member = State.managesSchool(ex.user) || state.classUserIdsOf(ex.user).contains(cls.optString("userId"));
        boolean staff = State.isStaff(ex.user);
        if (!cls.optString("school").equals(ex.user.optString("school"))
                || (write ? !staff || !member : !staff && !(parentsToo && member))) {
            throw new ApiError(403, 0, "你不负责这个班级");
        }
        return cls;
    }

    private List<JSONObject> kids(JSONObject cls) {
        List<JSONObject> kids = new ArrayList<>();
        for (JSONObject u : state.users.values()) {
            if (u.optInt("type") == 1 && u.optInt("who") == State.WHO_KID && !u.optBoolean("deleted")
                    && u.optString("clsUserId").equals(cls.optString("userId"))) {
                kids.add(u);
            }
        }
        return kids;
    }

    private Map<String, JSONObject> day(String date) {
        return days.computeIfAbsent(date, d -> new LinkedHashMap<>());
    }

    private JSONObject record(String date, String kidId) {
        return day(date).computeIfAbsent(kidId, k -> new JSONObject());
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private void students(Exchange ex) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject kid : kids(classOf(ex, false, true))) {
            data.put(new JSONObject().put("userId", kid.getString("id")).put("name", kid.getString("firstName"))
                    .put("dadUserId", kid.optString("dadUserId")).put("momUserId", kid.optString("momUserId")));
        }
        ex.data(data);
    }

    private static int kind(Exchange ex) {
        if (!ex.groups[1].equals("0") && !ex.groups[1].equals("1")) {
            throw new ApiError(404, 0, "没有这种签到：" + ex.groups[1]);
        }
        return Integer.parseInt(ex.groups[1]);
    }

    /** The ids of the children checked in (0) or out (1) today. */
    private void checked(Exchange ex) {
        String kind = KINDS[kind(ex)];
        JSONArray data = new JSONArray();
        for (JSONObject kid : kids(classOf(ex, false, false))) {
            JSONObject r = day(today()).get(kid.optString("id"));
            if (r != null && r.has(kind)) {
                data.put(kid.optString("id"));
            }
        }
        ex.data(data);
    }

    /** Checks the children in "userId" in (0) or out (1); 400 if one is not in the class. */
    private void check(Exchange ex) throws JSONException {
        String kind = KINDS[kind(ex)];
        List<String> ids = kidIds(classOf(ex, true, false));
        List<String> given = ex.paramList("userId");
        if (given.isEmpty() || !ids.containsAll(given)) {
            throw new ApiError(400, 0, "有宝宝不在这个班级");
        }
        for (String id : given) {
            JSONObject r = record(today(), id);
            if (!r.has(kind)) {
                r.put(kind, stamp(ex));
            }
        }
        ex.data(new JSONObject());
    }

    private List<String> kidIds(JSONObject cls) {
        List<String> ids = new ArrayList<>();
        for (JSONObject kid : kids(cls)) {
            ids.add(kid.optString("id"));
        }
        return ids;
    }

    private static JSONObject stamp(Exchange ex) throws JSONException {
        return new JSONObject().put("userId", ex.user.getString("id")).put("createAt", System.currentTimeMillis());
    }

    /** Today's health checks of the class's children: {"userId", "state", "detail"}. */
    private void health(Exchange ex) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject kid : kids(classOf(ex, false, false))) {
            JSONObject r = day(today()).get(kid.optString("id"));
            if (r != null && r.has("healthCheck")) {
                data.put(new JSONObject(r.getJSONObject("healthCheck").toString()).put("userId", kid.optString("id")));
            }
        }
        ex.data(data);
    }

    /** "data" is a JSON array of {"userId", "state", "detail"}; the doctor checks every class. */
    private void submitHealth(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, ex.user.optInt("who") != State.WHO_DOCTOR, false);
        List<String> ids = kidIds(cls);
        JSONArray checks;
        try {
            checks = new JSONArray(ex.param("data", ""));
        } catch (JSONException e) {
            throw new ApiError(400, 0, "提交的数据有误");
        }
        for (int i = 0; i < checks.length(); i++) {
            JSONObject c = checks.optJSONObject(i);
            if (c == null || !ids.contains(c.optString("userId")) || stateIndex(c.optString("state")) < 0) {
                throw new ApiError(400, 0, "晨检信息有误：" + checks.opt(i));
            }
        }
        for (int i = 0; i < checks.length(); i++) {
            JSONObject c = checks.getJSONObject(i);
            record(today(), c.getString("userId")).put("healthCheck",
                    stamp(ex).put("state", c.getString("state")).put("detail", c.optString("detail")));
        }
        ex.data(new JSONObject());
    }

    private static int stateIndex(String s) {
        for (int i = 0; i < STATES.length; i++) {
            if (STATES[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /** Each child of the class on "date": its check-in, check-out and health check, where made. */
    private void dailyReport(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, false, false);
        String date = ex.param("date", "");
        JSONArray data = new JSONArray();
        for (JSONObject kid : kids(cls)) {
            JSONObject r = days.containsKey(date) ? days.get(date).get(kid.optString("id")) : null;
            JSONObject entry = r != null ? new JSONObject(r.toString()) : new JSONObject();
            data.put(entry.put("userId", kid.getString("id")));
        }
        ex.data(data);
    }

    /** Each child of the class in "month" (yyyy-MM): days checked in and out, and days in each health state. */
    private void monthlyReport(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, false, false);
        String month = ex.param("month", "");
        JSONArray data = new JSONArray();
        for (JSONObject kid : kids(cls)) {
            int[] counts = new int[KINDS.length];
            int[] health = new int[STATES.length];
            for (Map.Entry<String, Map<String, JSONObject>> d : days.entrySet()) {
                JSONObject r = d.getValue().get(kid.optString("id"));
                if (r == null || !d.getKey().startsWith(month + "-")) {
                    continue;
                }
                for (int k = 0; k < KINDS.length; k++) {
                    counts[k] += r.has(KINDS[k]) ? 1 : 0;
                }
                if (r.has("healthCheck")) {
                    health[stateIndex(r.getJSONObject("healthCheck").getString("state"))]++;
                }
            }
            JSONObject healthJson = new JSONObject();
            for (int s = 0; s < STATES.length; s++) {
                healthJson.put(MONTHLY_KEYS[s], health[s]);
            }
            data.put(new JSONObject().put("userId", kid.getString("id")).put("name", kid.getString("firstName"))
                    .put("checkInDays", counts[0]).put("checkOutDays", counts[1]).put("healthCheck", healthJson));
        }
        ex.data(data);
    }

    /**
     * The class's notes and parents' comments on them (all and today's), and how many children
     * have a parent who ever signed in, or used the app in the last day, week and month;
     * "offlineKids" are the children whose parents never signed in. For the head and the class's
     * teachers.
     */
    private void statistics(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, true, false);
        String clsUserId = cls.getString("userId");
        List<JSONObject> kids = kids(cls);
        long now = System.currentTimeMillis();
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int notes = 0, newNotes = 0, comments = 0, newComments = 0;
        for (JSONObject n : state.notes.values()) {
            if (n.optBoolean("deleted") || !aboutClass(n, clsUserId)) {
                continue;
            }
            notes++;
            newNotes += n.optLong("createAt") >= midnight ? 1 : 0;
            JSONArray items = n.optJSONArray("comments");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject c = items.getJSONObject(i);
                if (State.isParent(state.users.getOrDefault(c.optString("userId"), new JSONObject()))) {
                    comments++;
                    newComments += c.optLong("createAt") >= midnight ? 1 : 0;
                }
            }
        }
        int signedIn = 0;
        int[] visited = new int[3];
        long[] spans = { DAY, 7 * DAY, 30 * DAY };
        JSONArray offline = new JSONArray();
        for (JSONObject kid : kids) {
            boolean any = false;
            long seen = 0;
            for (String key : new String[] { "momUserId", "dadUserId" }) {
                String parent = kid.optString(key);
                State.Login login = state.logins.get(parent);
                any |= login != null && login.signedInBefore;
                seen = Math.max(seen, state.seenAt.getOrDefault(parent, 0L));
            }
            signedIn += any ? 1 : 0;
            for (int i = 0; i < spans.length; i++) {
                visited[i] += seen > now - spans[i] ? 1 : 0;
            }
            if (!any) {
                offline.put(new JSONObject().put("id", kid.getString("id")));
            }
        }
        ex.data(new JSONObject().put("classId", cls.getString("id")).put("studentCount", kids.size())
                .put("noteCount", notes).put("newNoteCount", newNotes)
                .put("parentComments", comments).put("newParentComments", newComments)
                .put("kidOfParentsSignedIn", signedIn).put("kidOfParentUv", visited[0])
                .put("kidOfParentWeekUv", visited[1]).put("kidOfParentMonthUv", visited[2])
                .put("offlineKids", offline));
    }

    /** A note about the class, or one of its children. */
    private boolean aboutClass(JSONObject note, String clsUserId) {
        for (String about : State.strings(note.optJSONArray("about"))) {
            JSONObject target = state.users.get(about);
            if (about.equals(clsUserId) || target != null && clsUserId.equals(target.optString("clsUserId"))) {
                return true;
            }
        }
        return false;
    }
}
