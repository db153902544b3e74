/*
 * Asks the API's geocoder for the province and city at a longitude and latitude, without
 * authentication, and keeps both for the caller.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;

import java.util.Map;

import org.json.JSONObject;

public final class ReverseGeocodeRequest extends JsonEntityHandler {

	private float longitude;
	private float latitude;
	private String city;
	private String province;
	
	private ReverseGeocodeRequest(final float longitude, final float latitude){		
		this.longitude = longitude;
		this.latitude = latitude;
		this.method = ApiRequest.HttpMethod.GET;
	}
	
	public static ReverseGeocodeRequest forLocation(final float longitude, final float latitude){
		return new ReverseGeocodeRequest(longitude, latitude);
	}
	
	@Override
	protected final String getUrl() {
		return XddApp.apiBaseUrl + "geocoder";
	}

	@Override
	protected final void buildBody(final Map<String, Object> args) {
		// The coordinates go out as float arguments named lng and lat.
		args.put("lng", this.longitude);
		args.put("lat", this.latitude);
	}

	@Override
	protected final void handleJson(final JSONObject json) throws Exception {
		// When the reply gives the same name for city and province, the district name is taken as
		// the city instead.
		final JSONObject jc = json.optJSONObject("addressComponent");
		this.city = jc.optString("city");
		this.province = jc.optString("province");
		if(this.city.equals(this.province)){
			this.city = jc.optString("district");
		}
	}

	public final String getProvince() {
		return this.province;
	}

	public final String getCity() {
		return this.city;
	}
	
	@Override
	protected final boolean needsAuth() {
		return false;
	}

}
