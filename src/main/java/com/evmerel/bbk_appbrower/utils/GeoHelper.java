/*
 * Looks up a place name with the platform Geocoder and returns the first match. getGeoPointBystr
 * is static, so callers do not need the singleton.
 */
package com.evmerel.bbk_appbrower.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoHelper {

    private static final String TAG = "GeoHelper";

    private GeoHelper() {

    }

    private static class InstanceHolder {
        private static final GeoHelper INSTANCE = new GeoHelper();
    }

    public static GeoHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Requests at most one result with Locale.CHINA. It returns null for a null name, when nothing
     * matches, or when the lookup fails with an IOException.
     */
    public static Address getGeoPointBystr(final Context context, final String cadd) {
        Address address = null;
        if (cadd != null) {

            Geocoder mSearcher = new Geocoder(context, Locale.CHINA);
            try {
                // 根据输入的地址，获得相关建议
                List<Address> addresses = mSearcher.getFromLocationName(cadd, 1);
                if (!addresses.isEmpty()) {
                    address = addresses.get(0);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return address;
    }
}
