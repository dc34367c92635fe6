package com.syrovia.common;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位相关工具类
 */
public class LocationUtil {
    /**
     * Whether location is switched on in the system settings, i.e. GPS or network location is
     * enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) return false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
