/*
 * Fetches one class's report statistics with a GET and turns the response's "data" object into a
 * ClassStatistics holder. create builds the request, getUrl puts the class id into the path, and
 * buildBody also passes it as an argument. handleJson fills a new holder, which getStatistics
 * returns; until handleJson has run, getStatistics returns null.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClassReportRequest extends JsonEntityHandler {
    
    private final String classId;
    private ClassStatistics statistics;
    
    private ClassReportRequest(String classId) {
        this.classId = classId;
        this.method = HttpMethod.GET;
    }
    
    public static ClassReportRequest create(String classId) {
        return new ClassReportRequest(classId);
    }
    
    @Override
    protected final String getUrl() {
        // The path is appended straight to XddApp.apiBaseUrl, so that base has to end with a
        // separator; for class id "c1" the path part is s/y/class/c1/report/statistics.
        return XddApp.apiBaseUrl + String.format("s/y/class/%s/report/statistics", this.classId);
    }

    @Override
    protected final void buildBody(Map<String, Object> args) {
        args.put("classId", classId);
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        // If "data" is absent, data is null and the next line throws a NullPointerException, which
        // leaves through the declared throws Exception; missing numeric fields read as 0 and a
        // missing classId as "".
        JSONObject data = json.optJSONObject("data");
        ClassStatistics statis = new ClassStatistics();
        statis.classId = data.optString("classId");
        statis.noteCount = data.optInt("noteCount");
        statis.studentCount = data.optInt("studentCount");
        statis.kidOfParentsSignedIn = data.optInt("kidOfParentsSignedIn");
        statis.kidOfParentUv = data.optInt("kidOfParentUv");
        statis.kidOfParentWeekUv = data.optInt("kidOfParentWeekUv");
        statis.kidOfParentMonthUv = data.optInt("kidOfParentMonthUv");
        statis.newNoteCount = data.optInt("newNoteCount");
        statis.parentComments = data.optInt("parentComments");
        statis.newParentComments = data.optInt("newParentComments");
        // The list is created even when "offlineKids" is absent, so callers get an empty list
        // rather than null.
        statis.offlineKidIds = new ArrayList<String>();
        JSONArray offlineKids = data.optJSONArray("offlineKids");
        if (offlineKids != null) {
            JSONObject kid = null;
            String kidId = null;
            for (int i = 0; i < offlineKids.length(); ++i) {
                kid = offlineKids.optJSONObject(i);
                if (kid != null) {
                    kidId = kid.optString("id");
                    // Entries that are not objects, or whose "id" is missing or empty, are
                    // skipped; for [{"id":"a"},{},"x"] the list becomes ["a"].
                    if (kidId != null && kidId.length() > 0) {
                        statis.offlineKidIds.add(kid.optString("id"));
                    }
                }
            }
        }
        // The holder is published only after every field is parsed, so a parse that throws leaves
        // the earlier result in place.
        statistics = statis;
    }

    public final ClassStatistics getStatistics() {
        return statistics;
    }
    
    /**
     * This is an inner class, so each instance belongs to the request that created it; its
     * counters stay 0 and its references null until handleJson sets them.
     */
    public final class ClassStatistics {
        public String classId;
        public int noteCount;
        public int studentCount;
        public int kidOfParentsSignedIn;
        public int kidOfParentUv;
        public int kidOfParentWeekUv;
        public int kidOfParentMonthUv;
        public int newNoteCount;
        public int parentComments;
        public int newParentComments;
        public ArrayList<String> offlineKidIds;
    }
}
