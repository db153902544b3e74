/*
 * Serves four calls on a class's students, chosen by type: 0 reads check status as a list of user
 * ids, 1 posts a list of user ids, 2 reads health checks, and 3 posts health checks. The factories
 * pick a constructor, and the int they pass becomes checkType, the last segment of the check URL,
 * not type. After the call, handleJson fills userIds or healthChecks for the two reading types,
 * buildBody fills the form for the two posting types, and each getter allows only the type that
 * produced its result.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.HealthCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClassStudentRequest extends JsonEntityHandler {
    /** type意义：
     * 0 : 获取学生签到信息
     * 1 : 提交学生签到数据
     * 2 : 获取班级学生的健康检查数据
     * 3 : 提交班级学生的健康检查数据
     */
    private int type;
    private int checkType;
    private String classId;
    private List<String> userIds;
    private List<HealthCheck> healthChecks;
    
    public static ClassStudentRequest ofCheckStatus(String cid) {
        return new ClassStudentRequest(0, cid);
    }
    
    public static ClassStudentRequest ofStudents(String cid) {
        return new ClassStudentRequest(1, cid);
    }
    
    public static ClassStudentRequest ofUserIds(String cid, List<String> userIds) {
        return new ClassStudentRequest(0, cid, userIds);
    }
    
    public static ClassStudentRequest ofUserIdsWithType(String cid, List<String> userIds) {
        return new ClassStudentRequest(1, cid, userIds);
    }

    public static ClassStudentRequest ofHealth(String cid) {
        return new ClassStudentRequest(cid, null);
    }
    
    public static ClassStudentRequest ofHealthSubmit(String cid, List<HealthCheck> health) {
        return new ClassStudentRequest(cid, health);
    }
    
    /**
     * For example, ofStudents("c1") gives type 0 and checkType 1, a GET of
     * "s/y/class/c1/student/check/1".
     */
    private ClassStudentRequest(int i, String cid) {
        this.type = 0;
        this.checkType = i;
        this.classId = cid;
        this.method = HttpMethod.GET;
    }
    
    /**
     * For example, ofUserIdsWithType("c1", ids) gives type 1 and checkType 1, a POST to the same
     * path as its GET twin, carrying ids.
     */
    private ClassStudentRequest(int i, String cid, List<String> userIds) {
        this.type = 1;
        this.checkType = i;
        this.classId = cid;
        this.userIds = userIds;
        this.method = HttpMethod.POST;
    }
    
    /**
     * A null list marks a fetch (type 2, GET); a list, even an empty one, marks a submit (type 3,
     * POST).
     */
    private ClassStudentRequest(String cid, List<HealthCheck> health) {
        this.classId = cid;
        this.healthChecks = health;
        this.type = health == null ? 2 : 3;
        if (type == 2) {
            this.method = HttpMethod.GET;
        } else {
            this.method = HttpMethod.POST;
        }
        
    }
    
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        if (type == 0) {
            // The list is rebuilt on each response, so a missing or empty "data" array yields an
            // empty list rather than null.
            userIds = new ArrayList<String>();
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0, len = dataArray.length(); i < len; i++) {
                    userIds.add(dataArray.optString(i, ""));
                }
            }
        } else if (type == 2) {
            healthChecks = new ArrayList<HealthCheck>();
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0, len = dataArray.length(); i < len; i++) {
                    healthChecks.add(HealthCheck.fromJSON(dataArray.optJSONObject(i)));
                }
            }
        }
    }
    
    @Override
    protected final String getUrl() {
        String path = "";
        // Types 2 and 3 share the health path; any other value also falls through to it.
        switch(type) {
            case 0:
            case 1:
                path = String.format("s/y/class/%s/student/check/%d", classId, checkType);
                break;
            case 2:
            case 3:
            default:
                path = String.format("s/y/class/%s/student/health", classId);
        }
        return XddApp.apiBaseUrl + path;
    }
    
    @Override
    protected final void buildBody(Map<String, Object> params) {
        // The id list itself goes under "userId"; a null list adds nothing.
        if (type == 1 && userIds != null) {
            params.put("userId", userIds);
        } else if (type == 3 && healthChecks != null){
            if (type != 3) {
                throw new UnsupportedOperationException(
                        "Should not call getHealthCheckDataParam when type is not \"TYPE_SUBMIT_HEALTH_CHECK\"");
            }
            // An empty list sends "data" as an empty string rather than "[]".
            String jsonString = "";
            if (healthChecks != null && healthChecks.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (HealthCheck check : healthChecks) {
                    jsonArray.put(check.generateJSONObject());
                }
                jsonString = jsonArray.toString();
            }
            params.put("data", jsonString);
        }
    }
    
    /**
     * Only a type 2 request may read this; its list is set once handleJson has run.
     */
    public final List<HealthCheck> getHealthChecks() {
        if (type != 2) {
            throw new UnsupportedOperationException(
                    "Should not call getHealthCheckDataParam when type is \"TYPE_GET_HEALTH_CHECK\"");
        }
        return this.healthChecks;
    }
    
    public final List<String> getUserIds() {
        if (type != 0) {
            throw new UnsupportedOperationException(
                    "Cannot get result when requesting \"TYPE_SUBMIT_CHECK_IN_OUT\"");
        }
        return userIds;
    }
    
}
