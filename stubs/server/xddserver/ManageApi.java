/*
 * Stand-in for the app's school server: managing the kindergarten (the manage tab's screens).
 * The school profile (api/SchoolSyncRequest: POST s/y/school), its staff (POST s/y/staff to add
 * one, PUT s/y/school/<id>/staff/<id> to remove one, the list mailed by s/y/school/<id>/staff/send,
 * a name by s/y/staff/<id>, classes by s/y/staff/<id>/assign/class, a class's teachers by
 * s/y/mgr/org/<class's org user id>), its classes (api/ClassRequest:
 * POST s/y/class to create, s/y/class/<id> to rename, s/y/transfer/class/<from>/<to> to move a
 * child) and the children of a class (api/StudentRequest: POST s/y/class/<id>/student adds a child
 * with its parents' accounts, PUT s/y/student/<id> removes one, .../student/update renames one,
 * .../student/send mails the list), and new initial passwords (api/PasswordResetRequest). A head
 * office's head or admin also adds staff to the head office ("hq"), and moves a child to a class
 * of another of its schools, or a staff member to another of its schools
 * (s/y/move/staff/<id>/to/<id>). Only the head and admins change anything (403 otherwise); names
 * already taken are 400, unknown ids 404.
 * Mails are not sent but kept in "mails", newest last. Tests read the running stand-in's records
 * through records().
 */
package xddserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ManageApi {

    /** SchoolSyncRequest's staff types, by their position: master, teacher, admin, form master, doctor. */
    private static final int[] STAFF_WHO = { State.WHO_MASTER, State.WHO_TEACHER, State.WHO_ADMIN,
            State.WHO_FORM_MASTER, State.WHO_DOCTOR };
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** The running stand-in's, for records(). */
    private static ManageApi running;

    private final State state;
    /** Each mail asked for: "to", "subject" and "lines". */
    private final List<JSONObject> mails = new ArrayList<>();

    ManageApi(State state) {
        this.state = state;
    }

    /**
     * For tests: copies of the running stand-in's "users" (with the "password" of those who sign
     * in), "classes", "schools" or "mails".
     */
    public static JSONArray records(String kind) throws JSONException {
        State state = running.state;
        synchronized (state) {
            List<JSONObject> list = kind.equals("mails") ? running.mails
                    : new ArrayList<>((kind.equals("users") ? state.users
                            : kind.equals("classes") ? state.classes : state.schools).values());
            JSONArray copy = new JSONArray(new JSONArray(list).toString());
            for (int i = 0; kind.equals("users") && i < copy.length(); i++) {
                State.Login login = state.logins.get(copy.getJSONObject(i).getString("id"));
                if (login != null) {
                    copy.getJSONObject(i).put("password", login.password);
                }
            }
            return copy;
        }
    }

    void register(Router router) {
        running = this;
        router.add("POST", "s/y/school", this::saveSchool);
        router.add("POST", "s/y/staff", this::addStaff);
        router.add("DELETE", "s/y/school/{}/staff/{}", this::removeStaff);
        router.add("POST", "s/y/school/{}/staff/send", this::mailStaff);
        router.add("POST", "s/y/staff/{}", this::renameStaff);
        router.add("POST", "s/y/staff/{}/assign/class", this::assignClasses);
        router.add("POST", "s/y/mgr/org/{}", this::assignTeachers);
        router.add("POST", "s/y/class", this::createClass);
        router.add("POST", "s/y/class/{}", this::renameClass);
        router.add("POST", "s/y/transfer/class/{}/{}", this::transferKid);
        router.add("POST", "s/y/move/staff/{}/to/{}", this::moveStaff);
        router.add("POST", "s/y/class/{}/student", this::addKid);
        router.add("POST", "s/y/class/{}/student/update", this::renameKid);
        router.add("POST", "s/y/class/{}/student/send", this::mailKids);
        router.add("DELETE", "s/y/student/{}", this::removeKid);
        router.add("POST", "s/y/user/{}/password/reset", this::resetPassword);
    }

    // ---- checks ----

    private JSONObject school(Exchange ex) {
        if (!State.managesSchool(ex.user)) {
            throw new ApiError(403, 0, "只有园长和管理员可以管理学校");
        }
        return state.schools.get(ex.user.optString("school"));
    }

    private JSONObject classOf(Exchange ex, String classId) {
        JSONObject school = school(ex);
        JSONObject cls = state.classes.get(classId);
        if (cls == null || !cls.optString("school").equals(school.optString("id"))) {
            throw new ApiError(404, 0, "没有这个班级：" + classId);
        }
        return cls;
    }

    /** A user of the manager's school, not removed, that the test accepts; 404 otherwise. */
    private JSONObject member(Exchange ex, String userId, boolean kid) {
        JSONObject school = school(ex);
        JSONObject u = state.users.get(userId);
        if (u == null || u.optBoolean("deleted") || !u.optString("school").equals(school.optString("id"))
                || (kid ? !isKid(u) : !State.isStaff(u))) {
            throw new ApiError(404, 0, (kid ? "宝宝不存在：" : "没有这位教职工：") + userId);
        }
        return u;
    }

    private static boolean isKid(JSONObject u) {
        return u.optInt("type") == 1 && u.optInt("who") == State.WHO_KID;
    }

    private static String required(Exchange ex, String name) {
        String value = ex.param(name, "").trim();
        if (value.isEmpty()) {
            throw new ApiError(400, 0, name + " 不能为空");
        }
        return value;
    }

    private List<JSONObject> kidsOf(JSONObject cls) {
        List<JSONObject> kids = new ArrayList<>();
        for (JSONObject u : state.users.values()) {
            if (isKid(u) && !u.optBoolean("deleted") && u.optString("clsUserId").equals(cls.optString("userId"))) {
                kids.add(u);
            }
        }
        return kids;
    }

    // ---- the school and its staff ----

    private void saveSchool(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        String url = ex.param("url");
        if (url != null && !url.isEmpty() && !url.matches("(?i)(https?://)?[\\w-]+(\\.[\\w-]+)+\\S*")) {
            throw new ApiError(400, 0, "网址格式不正确：" + url);
        }
        for (String k : new String[] { "desc", "url", "area", "addr", "tel", "mobile", "contact" }) {
            if (ex.param(k) != null) {
                school.put(k, ex.param(k).trim());
            }
        }
        if (ex.param("loc[long]") != null && ex.param("loc[lat]") != null) {
            school.put("location", new JSONArray().put(Double.parseDouble(ex.param("loc[long]")))
                    .put(Double.parseDouble(ex.param("loc[lat]"))));
        }
        ex.data(school);
    }

    /** A new account of a staff member (or a child's parent), signing in by its 豆豆号 and initial password. */
    private JSONObject newAccount(String name, int who, String schoolId, String topOrgUserId) throws JSONException {
        String id = state.newId(false);
        JSONObject u = state.newUser(id, name, 1, 0, who, schoolId, topOrgUserId, System.currentTimeMillis());
        int doudouNo = 100100;
        for (JSONObject other : state.users.values()) {
            doudouNo = Math.max(doudouNo, other.optString("doudouNo").isEmpty() ? 0
                    : Integer.parseInt(other.optString("doudouNo")) + 1);
        }
        u.put("doudouNo", String.valueOf(doudouNo));
        state.users.put(id, u);
        State.Login login = new State.Login();
        login.names.add(u.getString("doudouNo"));
        login.password = newPassword();
        login.initialPassword = login.password;
        login.signedInBefore = false;
        state.logins.put(id, login);
        return u;
    }

    private String newPassword() {
        return String.format("%06d", Long.parseLong(state.newToken().substring(0, 8), 16) % 1000000);
    }

    private void addStaff(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        if (ex.longParam("hq", 0) == 1) {
            school = state.headOffice(school.getString("id"));
            if (school == null || !state.managesForHq(ex.user, school.getString("id"))) {
                throw new ApiError(403, 0, "只有总部的园长和管理员可以添加总部的教职工");
            }
        }
        String name = required(ex, "name");
        int type = (int) ex.longParam("type", -1);
        if (type < 0 || type >= STAFF_WHO.length) {
            throw new ApiError(400, 0, "没有这种教职工类型：" + type);
        }
        JSONObject u = newAccount(name, STAFF_WHO[type], school.getString("id"), school.getString("userId"));
        u.put("gender", ex.longParam("gender", 0));
        ex.data(state.userJson(u, ex.user));
    }

    private void removeStaff(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        if (!ex.groups[0].equals(school.getString("id"))) {
            throw new ApiError(403, 0, "不是你的学校");
        }
        JSONObject u = member(ex, ex.groups[1], false);
        if (u.getString("id").equals(ex.user.getString("id")) || u.getString("id").equals(school.optString("master"))) {
            throw new ApiError(403, 0, "不能删除园长或自己");
        }
        u.put("deleted", true);
        u.put("v", u.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    private void mail(Exchange ex, String subject, List<String> lines) throws JSONException {
        String to = required(ex, "email");
        if (!EMAIL.matcher(to).matches()) {
            throw new ApiError(400, 0, "邮箱格式不正确：" + to);
        }
        mails.add(new JSONObject().put("to", to).put("subject", subject).put("lines", new JSONArray(lines)));
        ex.data(new JSONObject());
    }

    private String password(JSONObject u) {
        State.Login login = state.logins.get(u.optString("id"));
        return login != null && login.password.equals(login.initialPassword) ? login.initialPassword : "";
    }

    private void mailStaff(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        if (!ex.groups[0].equals(school.getString("id"))) {
            throw new ApiError(404, 0, "没有这所学校：" + ex.groups[0]);
        }
        List<String> lines = new ArrayList<>();
        for (JSONObject u : state.users.values()) {
            if (State.isStaff(u) && !u.optBoolean("deleted") && u.optString("school").equals(school.getString("id"))) {
                lines.add(u.optString("firstName") + " " + u.optString("doudouNo") + " " + password(u));
            }
        }
        mail(ex, school.optString("name"), lines);
    }

    private void renameStaff(Exchange ex) throws JSONException {
        JSONObject u = member(ex, ex.groups[0], false);
        u.put("firstName", required(ex, "name"));
        u.put("v", u.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    /** The teacher's or form master's classes: "classId", each a class of the school; none clears them. */
    private void assignClasses(Exchange ex) throws JSONException {
        JSONObject u = member(ex, ex.groups[0], false);
        int who = u.optInt("who");
        if (who != State.WHO_TEACHER && who != State.WHO_FORM_MASTER) {
            throw new ApiError(403, 0, "只有老师和班主任可以负责班级");
        }
        JSONArray chargeOf = new JSONArray();
        for (String classId : ex.paramList("classId")) {
            JSONObject cls = state.classes.get(classId);
            if (cls == null || !cls.optString("school").equals(u.optString("school"))) {
                throw new ApiError(400, 0, "不是本园的班级：" + classId);
            }
            chargeOf.put(cls.getString("userId"));
        }
        u.put("chargeOf", chargeOf);
        u.put("v", u.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    /**
     * The teachers of a class, by its org user id: those in "staff" teach it from now on, the
     * school's other teachers no longer do; form masters keep theirs. An unknown class is 404.
     */
    private void assignTeachers(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        String orgId = ex.groups[0];
        boolean known = false;
        for (JSONObject c : state.classes.values()) {
            known |= c.optString("userId").equals(orgId) && c.optString("school").equals(school.optString("id"));
        }
        if (!known) {
            throw new ApiError(404, 0, "这个班级不存在");
        }
        List<String> staff = ex.paramList("staff");
        for (String id : staff) {
            member(ex, id, false);
        }
        for (JSONObject u : state.users.values()) {
            if (u.optInt("who") != State.WHO_TEACHER || !u.optString("school").equals(school.optString("id"))) {
                continue;
            }
            List<String> charge = State.strings(u.optJSONArray("chargeOf"));
            boolean teaches = staff.contains(u.getString("id"));
            if (charge.contains(orgId) != teaches) {
                if (teaches) {
                    charge.add(orgId);
                } else {
                    charge.remove(orgId);
                }
                u.put("chargeOf", new JSONArray(charge));
                u.put("v", u.getInt("v") + 1);
            }
        }
        ex.data(new JSONObject());
    }

    // ---- classes ----

    private void checkClassName(JSONObject school, String name, String except) {
        for (JSONObject c : state.classes.values()) {
            if (c.optString("school").equals(school.optString("id")) && c.optString("name").equals(name)
                    && !c.optString("id").equals(except)) {
                throw new ApiError(400, 0, "班级名称已存在：" + name);
            }
        }
    }

    private void createClass(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        // the app shows the suffix beside the name typed, and names classes without it
        String name = required(ex, "name").replaceFirst("班?$", "班");
        checkClassName(school, name, null);
        long now = System.currentTimeMillis();
        JSONObject cls = new JSONObject();
        cls.put("id", state.newId(false));
        cls.put("school", school.getString("id"));
        cls.put("name", name);
        cls.put("userId", state.newId(false));
        cls.put("createAt", now);
        cls.put("archived", false);
        cls.put("year", "");
        state.classes.put(cls.getString("id"), cls);
        state.users.put(cls.getString("userId"), state.newUser(cls.getString("userId"), name, 2, 3, 0,
                school.getString("id"), school.getString("userId"), now));
        ex.data(cls);
    }

    private void renameClass(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, ex.groups[0]);
        String name = required(ex, "name");
        checkClassName(state.schools.get(cls.getString("school")), name, cls.getString("id"));
        cls.put("name", name);
        JSONObject org = state.users.get(cls.getString("userId"));
        org.put("firstName", name);
        org.put("v", org.getInt("v") + 1);
        ex.data(cls);
    }

    /** A child moves to a class of the school, or for a head office to a class of another of its schools. */
    private void transferKid(Exchange ex) throws JSONException {
        JSONObject from = classOf(ex, ex.groups[0]);
        JSONObject to = state.classes.get(ex.groups[1]);
        if (to == null || !to.optString("school").equals(from.optString("school"))
                && !state.managesForHq(ex.user, to.optString("school"))) {
            throw new ApiError(404, 0, "没有这个班级：" + ex.groups[1]);
        }
        String top = state.schools.get(to.getString("school")).getString("userId");
        JSONObject kid = member(ex, required(ex, "userId"), true);
        if (!kid.optString("clsUserId").equals(from.getString("userId"))) {
            throw new ApiError(400, 0, "宝宝不在" + from.optString("name"));
        }
        List<JSONObject> moved = new ArrayList<>();
        moved.add(kid);
        for (String parentKey : new String[] { "momUserId", "dadUserId" }) {
            JSONObject parent = state.users.get(kid.optString(parentKey));
            if (parent != null && parent.optString("clsUserId").equals(from.getString("userId"))) {
                moved.add(parent);
            }
        }
        for (JSONObject u : moved) {
            u.put("clsUserId", to.getString("userId"));
            u.put("school", to.getString("school"));
            u.put("topOrgUserId", top);
            u.put("v", u.getInt("v") + 1);
        }
        ex.data(new JSONObject());
    }

    /** A staff member of a school of the head office takes the role "type" in another of its schools. */
    private void moveStaff(Exchange ex) throws JSONException {
        JSONObject u = state.users.get(ex.groups[0]);
        JSONObject to = state.schools.get(ex.groups[1]);
        if (to == null || !state.managesForHq(ex.user, ex.groups[1])) {
            throw new ApiError(404, 0, "没有这所学校：" + ex.groups[1]);
        }
        if (u == null || u.optBoolean("deleted") || !State.isStaff(u) || u.optInt("fromHQ") == 1
                || !state.managesForHq(ex.user, u.optString("school"))) {
            throw new ApiError(404, 0, "没有这位教职工：" + ex.groups[0]);
        }
        if (u.getString("id").equals(state.schools.get(u.getString("school")).optString("master"))) {
            throw new ApiError(403, 0, "园长不能转园");
        }
        int type = (int) ex.longParam("type", -1);
        if (type < 0 || type >= STAFF_WHO.length) {
            throw new ApiError(400, 0, "没有这种教职工类型：" + type);
        }
        u.put("who", STAFF_WHO[type]);
        u.put("school", to.getString("id"));
        u.put("topOrgUserId", to.getString("userId"));
        u.put("chargeOf", new JSONArray());
        u.put("v", u.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    // ---- children ----

    /**
     * A child "name" with a dad's and a mom's account named after it; "mobile", if any, is where the
     * invitation goes (the dad's SMS number). 400 if the class has a child of that name.
     */
    private void addKid(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, ex.groups[0]);
        String name = required(ex, "name");
        String mobile = ex.param("mobile", "").trim();
        if (!mobile.isEmpty() && !mobile.matches("1[0-9]{10}")) {
            throw new ApiError(400, 0, "手机号码格式不正确：" + mobile);
        }
        for (JSONObject kid : kidsOf(cls)) {
            if (kid.optString("firstName").equals(name)) {
                throw new ApiError(400, 0, "班里已有同名宝宝：" + name);
            }
        }
        String schoolId = cls.getString("school");
        String top = state.schools.get(schoolId).getString("userId");
        JSONObject kid = state.newUser(state.newId(false), name, 1, 0, State.WHO_KID, schoolId, top,
                System.currentTimeMillis());
        kid.put("clsUserId", cls.getString("userId"));
        JSONObject dad = newAccount(name + "爸爸", State.WHO_DAD, schoolId, top);
        JSONObject mom = newAccount(name + "妈妈", State.WHO_MOM, schoolId, top);
        for (JSONObject parent : new JSONObject[] { dad, mom }) {
            parent.put("clsUserId", cls.getString("userId"));
        }
        dad.put("extMobile", mobile);
        kid.put("dadUserId", dad.getString("id"));
        kid.put("momUserId", mom.getString("id"));
        state.users.put(kid.getString("id"), kid);
        ex.data(new JSONObject().put("userId", kid.getString("id")).put("name", name)
                .put("dadUserId", dad.getString("id")).put("momUserId", mom.getString("id")));
    }

    private void removeKid(Exchange ex) throws JSONException {
        JSONObject kid = member(ex, ex.groups[0], true);
        kid.put("deleted", true);
        kid.put("v", kid.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    /** The child "userId" of the class takes "name" (400 if another has it); so do its parents' names made from its own. */
    private void renameKid(Exchange ex) throws JSONException {
        JSONObject cls = classOf(ex, ex.groups[0]);
        JSONObject kid = member(ex, required(ex, "userId"), true);
        if (!kid.optString("clsUserId").equals(cls.getString("userId"))) {
            throw new ApiError(404, 0, "宝宝不在" + cls.optString("name"));
        }
        String name = required(ex, "name");
        for (JSONObject other : kidsOf(cls)) {
            if (other != kid && other.optString("firstName").equals(name)) {
                throw new ApiError(400, 0, "班里已有同名宝宝：" + name);
            }
        }
        String old = kid.optString("firstName");
        kid.put("firstName", name);
        kid.put("v", kid.getInt("v") + 1);
        String[][] parents = { { "dadUserId", "爸爸" }, { "momUserId", "妈妈" } };
        for (String[] p : parents) {
            JSONObject parent = state.users.get(kid.optString(p[0]));
            if (parent != null && parent.optString("firstName").equals(old + p[1])) {
                parent.put("firstName", name + p[1]);
                parent.put("v", parent.getInt("v") + 1);
            }
        }
        ex.data(new JSONObject());
    }

    private void mailKids(Exchange ex) throws JSONException {
        JSONObject cls = state.classes.get(ex.groups[0]);
        if (cls == null || !cls.optString("school").equals(ex.user.optString("school"))) {
            throw new ApiError(404, 0, "没有这个班级：" + ex.groups[0]);
        }
        if (!State.managesSchool(ex.user) && !state.classUserIdsOf(ex.user).contains(cls.getString("userId"))) {
            throw new ApiError(403, 0, "你不负责这个班级");
        }
        List<String> lines = new ArrayList<>();
        for (JSONObject kid : kidsOf(cls)) {
            StringBuilder line = new StringBuilder(kid.optString("firstName"));
            for (String parentKey : new String[] { "dadUserId", "momUserId" }) {
                JSONObject parent = state.users.get(kid.optString(parentKey));
                if (parent != null) {
                    line.append(' ').append(parent.optString("doudouNo")).append(' ').append(password(parent));
                }
            }
            lines.add(line.toString());
        }
        mail(ex, cls.optString("name"), lines);
    }

    /** A new initial password for a user of the school, other than the caller. */
    private void resetPassword(Exchange ex) throws JSONException {
        JSONObject school = school(ex);
        JSONObject u = state.users.get(ex.groups[0]);
        State.Login login = state.logins.get(ex.groups[0]);
        if (u == null || login == null || !u.optString("school").equals(school.getString("id"))) {
            throw new ApiError(404, 0, "账号不存在：" + ex.groups[0]);
        }
        if (u.getString("id").equals(ex.user.getString("id"))) {
            throw new ApiError(403, 0, "不能重置自己的密码");
        }
        login.password = newPassword();
        login.initialPassword = login.password;
        u.put("v", u.getInt("v") + 1);
        ex.data(new JSONObject());
    }
}
