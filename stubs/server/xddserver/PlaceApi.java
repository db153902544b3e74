/*
 * Stand-in for the app's school server: the places a note can be at (api/PoiRequest's
 * s/search/poi), from the seed's places. With a point ("lat", "long") and no "q", the places
 * within NEAR_KM of it, nearest first; with "q", the places whose name or address holds it,
 * nearest the point first when one is given. Each is answered as PoiRequest reads it: "name",
 * "addr", "long", "lat".
 */
package xddserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlaceApi {

    /** How far "near" reaches, in kilometres. */
    private static final double NEAR_KM = 3;

    private final State state;

    PlaceApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/search/poi", this::search);
    }

    private void search(Exchange ex) throws Exception {
        String q = ex.param("q", "").trim();
        double[] point = null;
        if (ex.param("lat") != null && ex.param("long") != null) {
            try {
                point = new double[] { Double.parseDouble(ex.param("lat")), Double.parseDouble(ex.param("long")) };
            } catch (NumberFormatException e) {
                throw new ApiError(400, 0, "位置不是数字");
            }
        }
        if (point == null && q.isEmpty()) {
            throw new ApiError(400, 0, "请给出位置或地点名称");
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = state.places != null ? state.places : new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (q.isEmpty() ? km(point, place) <= NEAR_KM
                    : place.getString("name").contains(q) || place.optString("addr").contains(q)) {
                found.add(place);
            }
        }
        if (point != null) {
            double[] from = point;
            found.sort((a, b) -> Double.compare(km(from, a), km(from, b)));
        }
        JSONArray data = new JSONArray();
        for (JSONObject place : found) {
            JSONArray at = place.getJSONArray("at");
            data.put(new JSONObject().put("name", place.getString("name")).put("addr", place.optString("addr"))
                    .put("long", at.getDouble(0)).put("lat", at.getDouble(1)));
        }
        ex.data(data);
    }

    /** The distance from the point (latitude, longitude) to the place, in kilometres, as on a small map. */
    private static double km(double[] point, JSONObject place) {
        JSONArray at = place.optJSONArray("at");
        double dLat = at.optDouble(1) - point[0];
        double dLong = (at.optDouble(0) - point[1]) * Math.cos(Math.toRadians(point[0]));
        return 111.32 * Math.hypot(dLat, dLong);
    }
}
