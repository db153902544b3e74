/*
 * Downloads a static map image from the Google Static Maps API for a coordinate pair or a place
 * string. loadMapBitmap fills in a 400 by 300 default size. fetchMapBitmap builds the request URL
 * and decodes the response into a Bitmap on the calling thread, and any failure yields null.
 */
package com.brinotro.xdd.yuan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class StaticMapLoader {
    private static final String TAG = StaticMapLoader.class
            .getSimpleName();
    private static Bitmap fetchMapBitmap(Float float1, Float float2, String s,
            int i, int j) {
        Bitmap bitmap = null;
        // Zoom 15 is requested; buildStaticMapUrl lowers it to 13 when a place string is used
        // instead of coordinates.
        String url = buildStaticMapUrl(i, j, 15, float1, float2, s);
        if (url != null) {
            Logger.printDebug(url);
				InputStream inputstream = null;
				// Blocking network read; every exception is swallowed (only a malformed URL is
				// logged) and the method returns null.
				try {
					URLConnection url2 = new URL(url).openConnection();
					url2.connect();
					inputstream = url2.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputstream);
				} catch (FileNotFoundException e2) {

				} catch (MalformedURLException e) {
					Logger.error(TAG, "url error: " + url);
				} catch (SocketException e2) {

				} catch (UnknownHostException e2) {

				} catch (IOException e2) {

				} catch (Exception e2) {

				} finally {
					if (inputstream != null) {
						try {
							inputstream.close();
						} catch (IOException e3) {
						}
					}
				}
			}
        return bitmap;
    }

    private static String buildStaticMapUrl(int width, int height, int i, Float float1,
            Float float2, String s) {
        // Coordinates win when both are present. The string is used only if one of them is null,
        // and null is returned when neither is usable.
        if ((float2 != null && float1 != null) || s != null) {
            String s1;
            if (float2 != null && float1 != null) {
                // Marker text is "latitude,longitude": 31.2 and 121.5 give "31.2,121.5".
                s1 = float1+","+float2;
            } else if (s != null) {
		try {
	            s1 = URLEncoder.encode(s, "utf-8");
		    i -= 2;
		} catch (UnsupportedEncodingException e) {
		    return null;
		}
            } else {
		return null;
            }
            String format1 = "http://maps.google.com/maps/api/staticmap?format=jpeg&size=%1$dx%2$d&zoom=%3$d&markers=color:blue|size:mid|%4$s&sensor=false&language=zh";
            String format = String.format(format1, width, height, i, s1);
            if (s1 != null) {
                // The same location is also sent as the map center.
                format += "&center=" + s1;
            }
            return format;
        } else {
            return null;
        }
    }

    public static Bitmap loadMapBitmap(Float latitude, Float longitude, String coordsString, int width, int height) {
        if (width == 0) {
            width = 400;
        }
        if (height == 0) {
            height = 300;
        }
        return fetchMapBitmap(latitude, longitude, coordsString, width, height);
    }
}
