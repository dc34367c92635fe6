/*
 * Answers connectivity questions from the active network that the system ConnectivityManager
 * reports; a missing service or no active network counts as not connected.
 */
package com.syrovia.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

    public static class NetworkChecker {
        /** Whether the device has a connected network. */
        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) return false;
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /** Whether the connected network is Wi-Fi. */
        public static boolean isWifiConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) return false;
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only the active network's type is checked, so with Wi-Fi and mobile both up the
            // result follows whichever network the system made the default.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }
}
