/*
 * Searches points of interest with a GET, near a location, by keyword, or both, and replaces the
 * locally stored PointsOfInterest rows with the results. Every constructor sets requestType to 1.
 * getUrl then builds the search URL from hasLocation, latitude, longitude and keyword, and
 * handleJson deletes all stored points before inserting one row per result.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest.HttpMethod;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.entity.PointsOfInterest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PoiRequest extends JsonEntityHandler {
    private float latitude;
    private float longitude;
    /**
     * Every constructor sets this to 1, so getUrl and buildBody choose their branch from it.
     */
    private final int requestType;
    private final String keyword;
    /**
     * This decides whether lat and long appear in the query; the keyword-only constructor leaves
     * latitude and longitude at 0 and does not send them.
     */
    private final boolean hasLocation;
    
    public PoiRequest(float latitude, float longitude) {
        requestType = 1;
        this.latitude = latitude;
        this.longitude = longitude;
        this.keyword = null;
        
        this.method = HttpMethod.GET;
        hasLocation = true;
    }
    
    public PoiRequest(String keyword) {
        requestType = 1;
        this.method = HttpMethod.GET;
        
        this.keyword = keyword;
        hasLocation = false;
    }
    
    public PoiRequest(float latitude, float longitude, String keyword) {
        requestType = 1;
        this.latitude = latitude;
        this.longitude = longitude;
        this.keyword = keyword;
        
        hasLocation = true;
        method = HttpMethod.GET;
    }
    
    @Override
    protected final void handleJson(JSONObject json) {
        if (requestType == 1) {
            JSONArray data = json.optJSONArray("data");
            // The old rows are removed before the loop, so afterwards the table holds only this
            // response's points.
            EntityDao.deleteAll(PointsOfInterest.class);
            for (int i = 0; i < data.length(); ++i) {
                JSONObject item = data.optJSONObject(i);
                PointsOfInterest poi = new PointsOfInterest();
                poi.name = item.optString("name", "");
                poi.address = item.optString("addr", "");
                // optDouble yields NaN for a missing coordinate, and the cast keeps it as a float
                // NaN.
                poi.longitude = (float) item.optDouble("long");
                poi.latitude = (float) item.optDouble("lat");
                EntityDao.insert(poi);
            }
        }
    }

    @Override
    protected final String getUrl() {
        String url = "";
        if (requestType == 1) {
            url = XddApp.apiBaseUrl + "s/search/poi?";
            if (hasLocation) {
                // Locale.US makes the decimal separator '.'; %f prints six decimals, so 1.5 and
                // 2.25 give lat=1.500000&long=2.250000&.
                url += String.format(Locale.US, "lat=%f&long=%f&", latitude, longitude);
            }
            // Without a keyword, the URL ends in '&' or '?'.
            if (keyword != null) {
                url += "q=";
                String keywordEnc = keyword;
                try {
                    // The keyword is URL-encoded as UTF-8, so "a b" becomes "a+b"; if encoding
                    // throws, the raw keyword is sent.
                    keywordEnc = URLEncoder.encode(keyword, "utf-8");
                }
                catch (UnsupportedEncodingException ex) {}
                
                url += keywordEnc;
            }
        }
        else if (requestType == 2 || requestType == 3) {
            url = XddApp.apiBaseUrl + "s/me/checkin";
        }
        
        return url;
    }

    @Override
    protected final void buildBody(Map<String, Object> args) {
        if (requestType == 2) {
            args.put("name", keyword);
            args.put("long", longitude);
            args.put("lat", latitude);
            args.put("lang", Locale.getDefault().getLanguage());
        }
    }
}
