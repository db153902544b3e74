/*
 * Stand-in for the app's school server: the kindergarten and its classes (api/SchoolSyncRequest
 * s/y/school and s/y/schools, api/ClassRequest s/y/school/<id>/class and s/y/class).
 */
package xddserver;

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
    }

    private JSONObject schoolOf(JSONObject user) {
        JSONObject school = state.schools.get(user.optString("school"));
        if (school == null) {
            throw new ApiError(404, 0, "no school");
        }
        return school;
    }

    private void school(Exchange ex) {
        ex.data(schoolOf(ex.user));
    }

    private void schools(Exchange ex) {
        ex.data(new JSONArray().put(schoolOf(ex.user)));
    }

    private void schoolClasses(Exchange ex) {
        if (!ex.groups[0].equals(ex.user.optString("school"))) {
            throw new ApiError(403, 0, "not your school");
        }
        JSONArray data = new JSONArray();
        for (JSONObject c : state.classes.values()) {
            if (c.optString("school").equals(ex.groups[0])) {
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
            if (c.optString("school").equals(ex.user.optString("school"))
                    && (all || state.classUserIdsOf(ex.user).contains(c.optString("userId")))) {
                data.put(c);
            }
        }
        ex.data(data);
    }
}
