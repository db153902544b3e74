/*
 * Fetches the app's init data by GET and turns it into lookup tables of provinces and cities,
 * while syncing the locally stored cover pictures with the server's list. handleJson rebuilds
 * every table on each call, and the getters return null until a response has been handled.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.PictureStore;
import com.brinotro.xdd.yuan.entity.Picture;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityListRequest extends JsonEntityHandler {

    /**
     * Scratch map for the province being parsed. handleJson replaces it before each parseCities
     * call, so every province keeps its own name-to-code map.
     */
    private Map<String, String> cityCodes;
    private Map<String, Map<String, String>> provinceCities;
    private ArrayList<String> provinceNames;
    private Map<String, String> cityProvinces;

    /**
     * Since this is a GET and needsAuth() stays true, buildBody is never called.
     */
    public CityListRequest(){
        super();
        this.method = HttpMethod.GET;
    }

    @Override
    protected final String getUrl() {
        return XddApp.apiBaseUrl + "init";
    }

    @Override
    protected final void buildBody(Map<String, Object> formParam) {

    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        // The response must hold a data object with covers and provinces arrays, each read without
        // a null check.
        JSONObject data = json.optJSONObject("data");

        provinceNames = new ArrayList<String>();
        provinceCities = new HashMap<String, Map<String, String>>();
        cityProvinces = new HashMap<String, String>();
        // Covers are synced first, so a failure while reading or deleting pictures stops the parse
        // before any province is read.
        parseEmotions(data.optJSONArray("covers"));
        JSONArray provinces = data.optJSONArray("provinces");
        for(int i = 0; i < provinces.length(); i++){
            cityCodes = new HashMap<String, String>();
            JSONObject o = provinces.optJSONObject(i);
            provinceNames.add(o.optString("name"));
            JSONArray cities = o.optJSONArray("cities");
            parseCities(o.optString("name"), cities);
        }
    }

    private void parseCities(String pname, JSONArray cities) {
        for(int i = 0; i < cities.length(); i++){
            JSONObject c = cities.optJSONObject(i);
            cityCodes.put(c.optString("name"), c.optString("code"));
            // A city name listed under two provinces maps here to the one parsed last, while both
            // provinces keep it in their own code maps.
            cityProvinces.put(c.optString("name"), pname);
        }
        // A repeated province name replaces the earlier map, though provinceNames lists the name
        // twice.
        provinceCities.put(pname, cityCodes);
    }

    public final ArrayList<String> getProvinceNames() {
        return provinceNames;
    }

    public final Map<String, Map<String, String>> getProvinceCities() {
        return provinceCities;
    }

    public final Map<String, String> getCityProvinces() {
        return cityProvinces;
    }

    /**
     * Deletes local pictures that are absent from the server list and inserts server ones not
     * stored locally, matching through Picture equality. A failed insert is only logged, so the
     * other pictures and the request carry on.
     */
    private static void parseEmotions(JSONArray array) {
        List<Picture> localData = PictureStore.findAllPictures();
        List<Picture> serverData = new ArrayList<Picture>();

        for (int i = 0; i < array.length(); i++) {

            String url = array.optString(i);
            Picture p = new Picture(0, url);
            serverData.add(p);
        }

        // Example: with local {a, b} and server {b, c}, keepData becomes {b}, so a is deleted and
        // c is inserted.
        List<Picture> keepData = new ArrayList<Picture>(localData);

        keepData.retainAll(serverData);

        for (Picture p : localData) {
            if (!keepData.contains(p))
                PictureStore.delete(p);
        }

        for (Picture p : serverData) {
            if (!keepData.contains(p))
                try {
                    PictureStore.insert(p);
                } catch (Exception e) {
                    Logger.error("Download picture failed. " + p.url);
                }
        }

    }
}
