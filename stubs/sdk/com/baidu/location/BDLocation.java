/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation), which is not served.
 * The type constants are the SDK's documented result codes.
 */
package com.baidu.location;

public final class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String district;

    BDLocation(int locType, double latitude, double longitude, String city, String district) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The address: city and district, or null when neither is known. */
    public String getAddrStr() {
        if (city == null && district == null) {
            return null;
        }
        return (city != null ? city : "") + (district != null ? district : "");
    }
}
