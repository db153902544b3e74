/*
 * Stand-in for the app's school server: the kindergarten and its classes (api/SchoolSyncRequest
 * s/y/school and s/y/schools, api/ClassRequest s/y/school/<id>/class, s/y/class and the parents of
 * a class, s/y/class/<id>/user), the classes archived in earlier years (api/ClassRequest
 * s/y/school/class/archived/year and .../archived?year=), and its staff (api/UserListRequest
 * s/y/staff). s/y/schools lists a head office's schools, and its heads and admins read the classes
 * and staff of each.
 */
package xddserver;

import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class SchoolApi {

    private final State state;

    SchoolApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/y/school", this::school);
        router.add("GET", "s/y/schools", this::schools);
        router.add("GET", "s/y/school/{}/class", this::schoolClasses);
        router.add("GET", "s/y/class", this::myClasses);
        router.add("GET", "s/y/class/{}/user", this::classParents);
        router.add("GET", "s/y/staff", this::staff);
        router.add("GET", "s/y/school/class/archived/year", this::archivedYears);
        router.add("GET", "s/y/school/class/archived", this::archivedClasses);
    }

    private JSONObject schoolOf(JSONObject user) {
        JSONObject school = state.schools.get(user.optString("school"));
        if (school == null) {
            throw new ApiError(404, 0, "学校不存在");
        }
        return school;
    }

    private void school(Exchange ex) {
        ex.data(schoolOf(ex.user));
    }

    private void schools(Exchange ex) {
        ex.data(new JSONArray(state.group(schoolOf(ex.user).optString("id"))));
    }

    private void schoolClasses(Exchange ex) {
        if (!ex.groups[0].equals(ex.user.optString("school")) && !state.managesForHq(ex.user, ex.groups[0])) {
            throw new ApiError(403, 0, "不是你的学校");
        }
        JSONArray data = new JSONArray();
        for (JSONObject c : state.classes.values()) {
            if (c.optString("school").equals(ex.groups[0]) && !c.optBoolean("archived")) {
                data.put(c);
            }
        }
        ex.data(data);
    }

    /** The classes a teacher teaches or a parent's children are in; all of them for the head and doctor. */
    private void myClasses(Exchange ex) {
        boolean all = State.managesSchool(ex.user) || ex.user.optInt("who") == State.WHO_DOCTOR;
        JSONArray data = new JSONArray();
        for (JSONObject c : state.classes.values()) {
            if (c.optString("school").equals(ex.user.optString("school")) && !c.optBoolean("archived")
                    && (all || state.classUserIdsOf(ex.user).contains(c.optString("userId")))) {
                data.put(c);
            }
        }
        ex.data(data);
    }

    /** The ids of the parents of the class's children, for the contacts and chat lists. */
    private void classParents(Exchange ex) {
        JSONObject cls = state.classes.get(ex.groups[0]);
        if (cls == null) {
            throw new ApiError(404, 0, "没有这个班级：" + ex.groups[0]);
        }
        if (!cls.optString("school").equals(ex.user.optString("school"))) {
            throw new ApiError(403, 0, "不是你的学校");
        }
        JSONArray data = new JSONArray();
        for (String id : state.classMembers(cls.optString("userId"))) {
            if (State.isParent(state.users.get(id))) {
                data.put(id);
            }
        }
        ex.data(data);
    }

    /** The staff of the school in "schoolId", or of the user's school. */
    private void staff(Exchange ex) throws Exception {
        String schoolId = ex.param("schoolId", ex.user.optString("school"));
        if (!schoolId.equals(ex.user.optString("school")) && !state.managesForHq(ex.user, schoolId)) {
            throw new ApiError(403, 0, "不是你的学校");
        }
        JSONArray data = new JSONArray();
        for (JSONObject u : state.users.values()) {
            if (State.isStaff(u) && !u.optBoolean("deleted") && u.optString("school").equals(schoolId)) {
                data.put(state.userJson(u, ex.user));
            }
        }
        ex.data(data);
    }

    /** The years in which classes of the user's school were archived, newest first. */
    private void archivedYears(Exchange ex) {
        TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
        for (JSONObject c : state.classes.values()) {
            if (c.optString("school").equals(ex.user.optString("school")) && c.optBoolean("archived")) {
                years.add(c.optString("year"));
            }
        }
        ex.data(new JSONArray(years));
    }

    /** The classes of the user's school archived in "year". */
    private void archivedClasses(Exchange ex) {
        JSONArray data = new JSONArray();
        for (JSONObject c : state.classes.values()) {
            if (c.optString("school").equals(ex.user.optString("school")) && c.optBoolean("archived")
                    && c.optString("year").equals(ex.param("year", ""))) {
                data.put(c);
            }
        }
        ex.data(data);
    }
}
