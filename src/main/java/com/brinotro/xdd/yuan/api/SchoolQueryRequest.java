/*
 * Sends unauthenticated school queries in two modes chosen by the factory methods. Mode 1 POSTs a
 * mobile number to the verification-code path; mode 2 GETs nearby schools by area and coordinates.
 * The mode decides URL, body, response parsing and error mapping. Only mode 2 parses a response,
 * filling parallel name and area lists, so getSchoolNames returns null until a mode-2 request has
 * been handled.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SchoolQueryRequest extends JsonEntityHandler {

	private String vcodePath = "register/school/vcode";
	private String nearSchoolsPath = "near/schools";

	private String mobile;

	private int mode;	// mode: 1.发送验证码   2.查询附近学校

	private String area;

	private float longitude;

	private float latitude;

	private SchoolQueryRequest(String mobile) {
		this.mobile = mobile;
		mode = 1;
		method = HttpMethod.POST;
	}

	private SchoolQueryRequest(String area, float longitude, float latitude) {
		mode  = 2;
		this.area = area;
		this.longitude = longitude;
		this.latitude = latitude;
		method = HttpMethod.GET;
	}

	public static SchoolQueryRequest forVcode(String mobile) {
		return new SchoolQueryRequest(mobile);
	}

	public static SchoolQueryRequest forNearby(String area, float longitude, float latitude) {
		return new SchoolQueryRequest(area, longitude, latitude);
	}

	@Override
	protected final String getUrl() {
		String path = "";
		if (mode == 1){
			path = vcodePath;
		} else if (mode == 2){
			path = nearSchoolsPath;
		}
		return XddApp.apiBaseUrl + path;
	}

	@Override
	protected final boolean needsAuth() {
		return false;
	}

	@Override
	protected final void buildBody(Map<String, Object> body) {
		if (mode == 1){
			body.put("mobile", mobile);
		} else if (mode == 2){
			if (area != null){
				body.put("area", area);
			}
			// Longitude and latitude are sent together, and only when latitude is not 10000.0F.
			if (latitude != 10000.0F && latitude != 10000.0F){
				body.put("lng", longitude);
				body.put("lat", latitude);
			}
		}
	}

	private ArrayList<String> schoolNames;
	private ArrayList<String> schoolAreas;
	
	@Override
	protected final void handleJson(JSONObject json) throws Exception {
		if (mode == 2){
			JSONArray data = json.optJSONArray("data");
			schoolNames = new ArrayList<String>();
			schoolAreas = new ArrayList<String>();
			// Each element adds one name and one area at the same position; optString gives "" for
			// a missing key.
			for (int i = 0; i < data.length(); i++) {
				JSONObject school = data.optJSONObject(i);
				schoolNames.add(school.optString("name"));
				schoolAreas.add(school.optString("area"));
			}
		}
	}

	public final ArrayList<String> getSchoolNames() {
		return schoolNames;
	}

	@Override
	protected final boolean onServerError(int httpCode, int code, String error) throws Exception {
		if (httpCode == 400) {
			if (mode == 1){
				switch (code) {
				case 12:
					throw new AppException(20009);
				case 2:
					throw new AppException(20010);
				case 11:
					throw new AppException(20011);
				default:
					break;
				}
			}
		}
		return true;
	}
}
