/*
 * Represents one user's health-check entry, whose state exists in two linked forms: an index into
 * the check_health_status string array read from app resources, and that entry's text. The
 * setState overloads, the three-argument constructor and fromJSON each set one form and derive the
 * other through getDescByType or getTypeByDesc. generateJSONObject writes userId, the state text
 * and detail, and first refills an empty state text from the index.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCheck extends AbstractEntity {

    /** 最大的健康状况记录文字长度 */
    public static final int DETAIL_LENGTH_LIMIT = 500;

    /**
     * 用户健康状况的相关信息
     */
    public String userId;
    /**
     * Private so that they change together only through setState, the constructor, fromJSON or
     * generateJSONObject.
     */
    private int stateType;
    private String stateDesc;
    public String detail;

    /**
     * 根据描述设置stateType
     *
     * @param newState
     */
    public void setState(String newState) {
        stateDesc = newState;
        // newState must be non-null, because getTypeByDesc calls equals on it; text not found in
        // the array gives type 99.
        stateType = HealthCheck.getTypeByDesc(stateDesc);
    }

    /**
     * 根据类型设置stateDesc
     *
     * @param newStateType
     */
    public void setState(int newStateType) {
        stateType = newStateType;
        stateDesc = HealthCheck.getDescByType(stateType);
    }

    public int getStateType() {
        return stateType;
    }

    /**
     * 获取状态描述字符串
     *
     * @return
     */
    public String getStateDesc() {
        return stateDesc;
    }

    /**
     * createAt什么时候用到?
     */
    private long createAt;

    public HealthCheck() {

    }

    public HealthCheck(String userId, int type, String detail) {
        this.userId = userId;
        // stateType keeps the raw value even when it is out of range, while the text is clamped:
        // new HealthCheck(id, ST_UNKNOWN, d) stores 99 but takes the array's last entry as its
        // text.
        stateType = type;
        stateDesc = HealthCheck.getDescByType(stateType);
        this.detail = detail;
    }

    // 以下是关于健康检查类型的常量
    /** 未知状态 */
    public static final int ST_UNKNOWN = 99;

    /** 健康 */
    public static final int ST_HEALTHY = 0;

    /** 留观 */
    public static final int ST_OBSERVE = 1;

    /** 用药 */
    public static final int ST_MEDICINE = 2;

    /**
     * Read once when the class is initialised, so XddApp.appContext must be set before any
     * HealthCheck member is first used.
     */
    private static final String[] STATUS_STRING_ARRAY = XddApp.appContext
            .getResources().getStringArray(R.array.check_health_status);

    /**
     * 根据检查类型，获取描述信息
     * @param type 健康检查状态类型
     * @return {@code String} 描述
     */
    public static String getDescByType(int type) {
        // Clamps instead of throwing: with a four-entry array, -3 yields entry 0 and 99 yields
        // entry 3.
        if (type < 0) {
            type = 0;
        } else if (type >= STATUS_STRING_ARRAY.length){
            type = STATUS_STRING_ARRAY.length - 1;
        }
        return STATUS_STRING_ARRAY[type];
    }

    /**
     * 获取描述信息对应的健康检查状态类型
     * @param desc 健康检查状态信息
     * @return 对应的下标, 未知为99
     */
    public static int getTypeByDesc(String desc) {
        // 99 equals ST_UNKNOWN. Matching is exact and case-sensitive, and the first matching index
        // wins.
        int result = 99;
        for (int i = 0; i < STATUS_STRING_ARRAY.length; i++) {
            if (desc.equals(STATUS_STRING_ARRAY[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static HealthCheck fromJSON(JSONObject json) {
        final HealthCheck healthCheck = new HealthCheck();
        // Missing keys become empty strings, so an absent "state" maps to 99 unless the array
        // holds an empty entry.
        healthCheck.userId = json.optString("userId", "");
        healthCheck.stateDesc = json.optString("state", "");
        healthCheck.stateType = getTypeByDesc(healthCheck.stateDesc);
        healthCheck.detail = json.optString("detail", "");
        return healthCheck;
    }

    public JSONObject generateJSONObject() {
        final JSONObject result = new JSONObject();

        try {
            // When userId is null, put removes the key, so the output then has no "userId" entry.
            result.put("userId", this.userId);
            if (stateDesc == null || stateDesc.length() <= 0) {
                // Writes stateDesc on this object as a side effect, so later getStateDesc calls
                // return the derived text.
                this.stateDesc = getDescByType(this.stateType);
            }
            result.put("state", this.stateDesc);
            result.put("detail", this.detail == null ? "" : this.detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
