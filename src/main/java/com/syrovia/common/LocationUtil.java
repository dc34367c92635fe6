package com.syrovia.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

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

    /**
     * The city and district of the device's last known position, as the system geocoder names
     * them in the default language, e.g. "深圳市南山区". The newest fix of any enabled provider is
     * used; the caller must hold a location permission. "" when there is no fix or the geocoder
     * knows no name for it.
     */
    @SuppressWarnings("MissingPermission")
    public static String getCityName(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return "";
        Location location = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                location = fix;
            }
        }
        if (location == null) return "";
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return "";
            Address address = addresses.get(0);
            return StringUtils.nonNull(address.getLocality()) + StringUtils.nonNull(address.getSubLocality());
        } catch (IOException e) {
            return "";
        }
    }
}
