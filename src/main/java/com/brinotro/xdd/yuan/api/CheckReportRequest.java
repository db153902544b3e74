/*
 * Fetches a class's attendance report for one day or one month with a GET, turns each element of
 * the response's "data" array into a CheckDailyReport or CheckMonthlyReport, and saves each one to
 * the local database as it is parsed. The type field, set by the forDaily or forMonthly factory,
 * picks both the URL in getUrl and the parsing branch in handleJson, so the two must stay in step.
 * Daily parsing also gathers the user ids of all rows and preloads those users in one call once
 * the loop ends; the parsed lists are kept in fields.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.CheckDailyReportDao;
import com.brinotro.xdd.yuan.data.CheckMonthlyReportStore;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.CheckDailyReport;
import com.brinotro.xdd.yuan.entity.CheckMonthlyReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CheckReportRequest extends JsonEntityHandler {
    private String classId;
    private List<CheckDailyReport> dailyReports;
    private List<CheckMonthlyReport> monthlyReports;
    private String date;
    
    /**
     * Only the factories set it; the public constructor leaves it at 0 with classId and date null.
     */
    private int type; // 0 for daily, 1 for monthly
    
    public CheckReportRequest() {
        super();
    }
    
    /**
     * The date string goes into the query unchanged: as date= for daily reports and as month= for
     * monthly ones.
     */
    private CheckReportRequest(int type, String classId, String date) {
        this.type = type;
        this.date = date;
        this.classId = classId;
        this.method = HttpMethod.GET;
    }
    
    /** 每日报告 */
    public static CheckReportRequest forDaily(String classId, String date) {
        return new CheckReportRequest(0, classId, date);
    }
    
    public static CheckReportRequest forMonthly(String classId, String date) {
        return new CheckReportRequest(1, classId, date);
    }
    
    @Override
    protected final String getUrl() {
        // A type other than 0 or 1 leaves the path empty, giving just the API base URL. For
        // example, forDaily("c1", "d1") yields apiBaseUrl + "s/y/check/daily/report/c1?date=d1".
        String path = "";
        if (type == 0) {
            path = String.format("s/y/check/daily/report/%s?date=%s", classId, date);
        } else if (type == 1) {
            path = String.format("s/y/check/monthly/report/%s?month=%s", classId, date);
        }
        return XddApp.apiBaseUrl + path;
    }
    
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        if (type == 0) {
            JSONArray array = json.optJSONArray("data");
            // Collects each row's user id so that one preloadUsers call after the loop covers them
            // all; the set drops repeats.
            Set<String> ids = new HashSet<String>();
            dailyReports = new ArrayList<CheckDailyReport>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject)array.get(i);
                CheckDailyReport e = new CheckDailyReport();
                e.classId = classId;
                e.date = date;
                e.userId = obj.optString("userId");
                // createAt is read as epoch milliseconds into a Calendar in the default time zone;
                // with no checkedIn object the check-in time stays null.
                JSONObject inJson = obj.optJSONObject("checkedIn");
                if (inJson != null) {
                    String ss = inJson.optString("userId");
                    if (ss != null && ss.equals(e.userId)) {
                        e.userId = e.getUserId();
                    }
                    e.checkInDate = Calendar.getInstance();
                    e.checkInDate.setTimeInMillis(inJson.optLong("createAt"));
                } else {
                    e.checkInDate = null;
                }
                JSONObject outJson = obj.optJSONObject("checkedOut");
                
                if (outJson != null) {
                    String ss = outJson.optString("userId");
                    if (ss != null && ss.equals(e.getUserId())) {
                        e.userId = e.getUserId();
                    }
                    e.checkOutDate = Calendar.getInstance();
                    e.checkOutDate.setTimeInMillis(outJson.optLong("createAt"));
                } else {
                    e.checkOutDate = null;
                }
                // Without a healthCheck object the row shows "--" as its status and has no health
                // time or detail.
                JSONObject checkJson = obj.optJSONObject("healthCheck");         
                if (checkJson != null) {
                    e.status = checkJson.optString("state");
                    e.checkHealthDate = Calendar.getInstance();
                    e.checkHealthDate.setTimeInMillis(checkJson.optLong("createAt"));
                    e.healthDesc = checkJson.optString("detail");
                } else {
                    e.status = "--";
                    e.checkHealthDate = null;
                    e.healthDesc = null;
                }
                // Each row is saved right after it is parsed, so rows before a failing element are
                // already stored.
                ids.add(e.userId);
                dailyReports.add(e);
                if (e.userId != null) {
                    CheckDailyReportDao.saveDailyReport(e);
                } else {
                    String userId = e.userId;
                    XddApp.database.execSQL(
                            "delete from " + TableMapper.getTableName(CheckDailyReport.class) + " where user_id=?",
                            new String[] {String.valueOf(userId)});
                }
            }
            // the rows are named by these users (DailyCheckHistoryAdapter, DailyCheckDetailsActivity)
            UserListRequest.preloadUsers(ids, false);
        } else if (type == 1) {
            JSONArray array = json.optJSONArray("data");
            Set<String> ids = new HashSet<String>();
            monthlyReports = new ArrayList<CheckMonthlyReport>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject)array.opt(i);
                CheckMonthlyReport e = new CheckMonthlyReport();
                e.classId = classId;
                e.date = date;
                e.stuName = obj.optString("name");
                e.userId = obj.optString("userId");
                e.checkInDays = obj.optInt("checkInDays");
                e.checkOutDays = obj.optInt("checkOutDays");
                // Day counts per health state are keyed by the Chinese labels for healthy, under
                // observation and taking medicine; optInt gives 0 for a missing label, and a
                // missing object leaves the three fields untouched.
                JSONObject checkJson = obj.optJSONObject("healthCheck");
                if (checkJson != null) {
                    e.healthDays = checkJson.optInt("健康");
                    e.observeDays = checkJson.optInt("观察");
                    e.takeMedicineDays = checkJson.optInt("服药");
                }
                ids.add(e.userId);
                monthlyReports.add(e);
                if (e.userId != null) {
                    CheckMonthlyReportStore.save(e);
                } else {
                    String userId = e.userId;
                    XddApp.database.execSQL(
                            "delete from " + TableMapper.getTableName(CheckMonthlyReport.class) + " where user_id=?",
                            new String[] {String.valueOf(userId)});
                }
            }
        }
    }
    
    /**
     * No body: both report kinds are fetched with GET and every input travels in the URL.
     */
    @Override
    protected final void buildBody(Map<String, Object> params) {}
}
