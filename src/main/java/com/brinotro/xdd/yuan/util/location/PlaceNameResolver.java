/*
 * Turns coordinates into a localized "city district" place name. resolvePlaceName tries Android's
 * Geocoder when XddApp.enabled is true. When that yields null it falls back to a Baidu geocoder
 * web request. Both paths block the calling thread, and each returns null when no name is found or
 * an exception occurs.
 */
package com.brinotro.xdd.yuan.util.location;

import android.location.Address;
import android.location.Geocoder;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PlaceNameResolver {

    /**
     * Unsigned GET request whose JSON reply handleJson parses into placeName, which is read after
     * execute returns.
     */
    private static final class GeocodeWebRequest extends JsonEntityHandler {

        public GeocodeWebRequest(final Float lat, final Float lon) {
            this.latitude = lat;
            this.longitude = lon;
            this.method = ApiRequest.HttpMethod.GET;
            this.signed = false;
        }

        private Float latitude;
        private Float longitude;

        private String placeName;

        @Override
        protected final void handleJson(final JSONObject json) throws Exception {
            // A missing status counts as failure because the default is ERROR. Any non-OK status,
            // missing result or missing addressComponent leaves placeName null.
            if (!json.optString("status", "ERROR").equals("OK")) {
                this.placeName = null;
            } else {
                final JSONObject result = json.optJSONObject("result");
                if (result == null) {
                    this.placeName = null;
                } else {
                    final JSONObject component = result
                            .optJSONObject("addressComponent");
                    if (component == null) {
                        this.placeName = null;
                    } else {
                        // Missing keys get placeholder text, but empty strings that are present
                        // are used as they are.
                        final String city = component.optString("city", "Unrecognized City");
                        final String district = component
                                .optString("district", "Unrecognized District");
                        this.placeName = String.format(XddApp.appContext
                                .getString(R.string.common_location_string),
                                city, district);
                    }
                }
            }
        }

        @Override
        protected final String getUrl() {
            // The Float values are joined as "lat,lon", for example 31.2,121.5.
            return String
                    .format("http://api.map.baidu.com/geocoder?output=json&location=%s&key=YOUR_BAIDU_MAP_KEY",
                            this.latitude + "," + this.longitude);
        }

        @Override
        protected final void buildBody(final Map<String, Object> map) {
        }

        public final String getPlaceName() {
            return this.placeName;
        }

    }

    /**
     * Asks the Geocoder for up to 10 addresses and returns null on null input, no usable name or
     * any exception.
     */
    private static String reverseGeocode(final Float latitude, final Float longitude) {
        String pname = null;
        if (latitude != null && longitude != null) {
            List<Address> addresses = null;
            try {
                final Geocoder gc = new Geocoder(XddApp.appContext);
                addresses = gc.getFromLocation(latitude, longitude, 10);
                if (addresses != null && addresses.size() > 0) {
                    String city, district;
                    String preferredAddress = "";
                    // The first address that has both a locality and a sub-locality wins.
                    for (final Address a : addresses) {
                        city = a.getLocality();
                        district = a.getSubLocality();
                        if (city != null && city.length() > 0 && district != null
                                && district.length() > 0) {
                            preferredAddress = String.format(XddApp.appContext.getResources()
                                    .getString(R.string.common_location_string), city, district);
                            break;
                        }
                    }
                    // preferredAddress starts empty, so the length test treats "no match found" as
                    // the case that needs the fallback.
                    if (preferredAddress == null || preferredAddress.length() > 2) {
                        pname = preferredAddress;
                    } else {
                        // The fallback takes the first non-null locality, which may be empty; an
                        // empty name is turned into null below.
                        for (final Address a : addresses) {
                            city = a.getLocality();
                            if (city != null) {
                                pname = city;
                                break;
                            }
                        }
                    }
                }
                if (pname == null || pname.length() == 0) {
                    Logger.debug("No valid poi found!!!");
                    pname = null;
                } else {
                    Logger.debug(String.format("Location change to (lat: %f long: %f place: %s)",
                            latitude, longitude, pname));
                }
            } catch (final Exception ex) {
                Logger.warn("Geocoder.getFromLocation failed", (Object) ex);
                pname = null;
            }
        }
        return pname;
    }

    public static String resolvePlaceName(final Float latitude, final Float longitude) {
        String pname = null;
        // The Geocoder path is skipped when XddApp.enabled is false.
        if (XddApp.enabled) {
            pname = PlaceNameResolver.reverseGeocode(latitude, longitude);
        }
        if (pname == null) {
            final GeocodeWebRequest request = new GeocodeWebRequest(latitude, longitude);
            try {
                request.execute();
                pname = request.getPlaceName();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return pname;
    }

}
