/*
 * Stand-in for the app's school server: credits (api/CreditsRankingRequest) and the page of their
 * rules (WebViewActivity's app/parents-points-rule.htm). Points follow from what users did here,
 * by RULES, and from the seed's earlier points (State.creditHistory). The school's tpvs, cpvs and
 * ppvs name the roles that see teachers', classes' and parents' credits. Credit types: 1 all,
 * 2 by day (yyyyMMdd), 3 by week (<year>w<week>), 4 by month (yyyyMM), 5 by term (<year>t<n>).
 * A ranking (s/<teacher|class|kid>/<type>/ranking/list) counts the current day, week, month or
 * term; a class counts its teachers and parents, a child its mom and dad. A user's records
 * (s/user/<id>/<type>/ranking/list) are grouped by that period, newest first, "pageSize" records
 * a "page"; a child's hold its mom's and dad's points.
 */
package xddserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreditsApi {

    /** What earns points here, and how many each time. */
    static final String[] RULE_NAMES = { "发布动态", "评论", "颁发勋章" };
    static final int[] RULE_POINTS = { 2, 1, 1 };

    /** The running stand-in's, for hideFrom. */
    private static State running;

    private final State state;

    CreditsApi(State state) {
        this.state = state;
        running = state;
    }

    /** For tests: the school stops showing these credits (tpvs, cpvs or ppvs) to a role, as its head may meanwhile. */
    public static void hideFrom(String visits, int who) throws JSONException {
        synchronized (running) {
            for (JSONObject school : running.schools.values()) {
                List<String> roles = State.strings(school.optJSONArray(visits));
                roles.remove(String.valueOf(who));
                JSONArray kept = new JSONArray();
                for (String role : roles) {
                    kept.put(Integer.parseInt(role));
                }
                school.put(visits, kept);
            }
        }
    }

    void register(Router router) {
        router.add("GET", "s/{}/{}/ranking/list", this::ranking);
        router.add("GET", "s/user/{}/{}/ranking/list", this::records);
        router.add("GET", "app/parents-points-rule.htm", this::rules);
    }

    /** The points a user earned: "name", "points", "createAt". */
    private List<JSONObject> events(String userId) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject c : state.creditHistory) {
            if (c.getString("user").equals(userId)) {
                events.add(c);
            }
        }
        for (JSONObject n : state.notes.values()) {
            if (!n.optBoolean("deleted") && userId.equals(n.optString("sender"))) {
                events.add(event(0, n.optLong("createAt")));
            }
            JSONArray comments = n.optJSONArray("comments");
            for (int i = 0; comments != null && i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (userId.equals(c.optString("userId")) && !c.optBoolean("deleted")) {
                    events.add(event(1, c.optLong("createAt")));
                }
            }
        }
        for (JSONObject m : state.medalings) {
            if (userId.equals(m.optString("senderId"))) {
                events.add(event(2, m.getLong("createAt")));
            }
        }
        return events;
    }

    private static JSONObject event(int rule, long at) throws JSONException {
        return new JSONObject().put("name", RULE_NAMES[rule]).put("points", RULE_POINTS[rule]).put("createAt", at);
    }

    /** The period of a credit type that a time falls in, as the app's parsers read it. */
    static String period(int type, long at) {
        LocalDate d = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate();
        switch (type) {
        case 2:
            return String.format("%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        case 3:
            return d.get(IsoFields.WEEK_BASED_YEAR) + "w" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        case 4:
            return String.format("%04d%02d", d.getYear(), d.getMonthValue());
        case 5:
            // the first term runs from September to January, the second from February to August
            return d.getMonthValue() >= 9 ? d.getYear() + "t1"
                    : (d.getYear() - 1) + (d.getMonthValue() == 1 ? "t1" : "t2");
        default:
            return "";
        }
    }

    private static int creditType(String value) {
        if (!value.matches("[1-5]")) {
            throw new ApiError(400, 0, "没有这种积分类型：" + value);
        }
        return Integer.parseInt(value);
    }

    /** Refuses unless the school shows these credits (tpvs, cpvs or ppvs) to the viewer's role. */
    private void allow(JSONObject viewer, String visits) {
        JSONObject school = state.schools.get(viewer.optString("school"));
        String role = String.valueOf(viewer.optInt("who"));
        if (school == null || !State.strings(school.optJSONArray(visits)).contains(role)) {
            throw new ApiError(403, 0, "你的身份没有权限查看这些积分");
        }
    }

    /** Whose points count for a ranked user: a class's teachers and parents, a child's parents. */
    private List<String> earners(JSONObject u) {
        List<String> ids = new ArrayList<>();
        if (state.classByUserId(u.optString("id")) != null) {
            ids.addAll(state.classMembers(u.optString("id")));
        } else if (u.optInt("type") == 1 && u.optInt("who") == State.WHO_KID) {
            for (String key : new String[] { "momUserId", "dadUserId" }) {
                if (state.users.containsKey(u.optString(key))) {
                    ids.add(u.optString(key));
                }
            }
        } else {
            ids.add(u.optString("id"));
        }
        return ids;
    }

    private void ranking(Exchange ex) throws JSONException {
        int type = creditType(ex.groups[1]);
        String school = ex.user.optString("school");
        List<JSONObject> ranked = new ArrayList<>();
        if (ex.groups[0].equals("teacher")) {
            allow(ex.user, "tpvs");
            for (JSONObject u : state.users.values()) {
                int who = u.optInt("who");
                if (State.isStaff(u) && (who == State.WHO_TEACHER || who == State.WHO_FORM_MASTER)
                        && !u.optBoolean("deleted") && u.optString("school").equals(school)) {
                    ranked.add(u);
                }
            }
        } else if (ex.groups[0].equals("class")) {
            allow(ex.user, "cpvs");
            for (JSONObject c : state.classes.values()) {
                if (c.optString("school").equals(school) && !c.optBoolean("archived")) {
                    ranked.add(state.users.get(c.optString("userId")));
                }
            }
        } else if (ex.groups[0].equals("kid")) {
            allow(ex.user, "ppvs");
            JSONObject cls = state.classByUserId(ex.param("clsUserId", ""));
            if (cls == null) {
                throw new ApiError(404, 0, "没有这个班级：" + ex.param("clsUserId"));
            }
            if (!cls.optString("school").equals(school)) {
                throw new ApiError(403, 0, "不是你的学校");
            }
            for (JSONObject u : state.users.values()) {
                if (u.optInt("type") == 1 && u.optInt("who") == State.WHO_KID && !u.optBoolean("deleted")
                        && u.optString("clsUserId").equals(cls.optString("userId"))) {
                    ranked.add(u);
                }
            }
        } else {
            throw new ApiError(404, 0, "没有这个积分榜：" + ex.groups[0]);
        }
        String now = period(type, System.currentTimeMillis());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : ranked) {
            int points = 0;
            for (String id : earners(u)) {
                for (JSONObject e : events(id)) {
                    if (period(type, e.getLong("createAt")).equals(now)) {
                        points += e.getInt("points");
                    }
                }
            }
            rows.add(new JSONObject().put("userId", u.getString("id")).put("points", points));
        }
        rows.sort((a, b) -> Integer.compare(b.optInt("points"), a.optInt("points")));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            // equal points share a rank
            boolean tie = i > 0 && rows.get(i).optInt("points") == rows.get(i - 1).optInt("points");
            rows.get(i).put("rank", tie ? data.getJSONObject(i - 1).getInt("rank") : i + 1);
            data.put(rows.get(i));
        }
        ex.data(data);
    }

    private void records(Exchange ex) throws JSONException {
        JSONObject target = state.users.get(ex.groups[0]);
        if (target == null) {
            throw new ApiError(404, 0, "没有这个用户：" + ex.groups[0]);
        }
        int type = creditType(ex.groups[1]);
        boolean kid = target.optInt("type") == 1 && target.optInt("who") == State.WHO_KID;
        if (!target.getString("id").equals(ex.user.getString("id"))) {
            if (!target.optString("school").equals(ex.user.optString("school"))) {
                throw new ApiError(403, 0, "不是你的学校");
            }
            allow(ex.user, kid || State.isParent(target) ? "ppvs"
                    : state.classByUserId(target.getString("id")) != null ? "cpvs" : "tpvs");
        }
        // period -> rule name -> points, mom's points, dad's points; periods newest first
        Map<String, Map<String, int[]>> periods = new LinkedHashMap<>();
        List<JSONObject> events = new ArrayList<>();
        for (String id : earners(target)) {
            for (JSONObject e : events(id)) {
                events.add(new JSONObject(e.toString()).put("by", id));
            }
        }
        events.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
        for (JSONObject e : events) {
            int[] sums = periods.computeIfAbsent(period(type, e.getLong("createAt")), k -> new LinkedHashMap<>())
                    .computeIfAbsent(e.getString("name"), k -> new int[3]);
            sums[0] += e.getInt("points");
            if (kid) {
                sums[e.getString("by").equals(target.optString("momUserId")) ? 1 : 2] += e.getInt("points");
            }
        }
        long size = Math.max(1, Math.min(100, ex.longParam("pageSize", 10)));
        long first = Math.max(0, ex.longParam("page", 0)) * size;
        JSONArray data = new JSONArray();
        long n = 0;
        for (Map.Entry<String, Map<String, int[]>> p : periods.entrySet()) {
            JSONArray records = new JSONArray();
            for (Map.Entry<String, int[]> r : p.getValue().entrySet()) {
                if (n >= first && n < first + size) {
                    records.put(new JSONObject().put("name", r.getKey()).put("points", r.getValue()[0])
                            .put("momPoints", r.getValue()[1]).put("dadPoints", r.getValue()[2]));
                }
                n++;
            }
            if (records.length() > 0) {
                data.put(new JSONObject().put("date", p.getKey()).put("records", records));
            }
        }
        ex.data(data);
    }

    /** The rules page, from RULES. */
    private void rules(Exchange ex) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>积分规则</title></head><body><h1>积分规则</h1><ul>");
        for (int i = 0; i < RULE_NAMES.length; i++) {
            html.append("<li>").append(RULE_NAMES[i]).append("：每次 ").append(RULE_POINTS[i]).append(" 分</li>");
        }
        html.append("</ul><p>家长积分按宝宝计，爸爸和妈妈的积分分别列出。</p>"
                + "<p>积分榜按日、周、月、学期和全部统计。</p></body></html>");
        ex.bytes(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
