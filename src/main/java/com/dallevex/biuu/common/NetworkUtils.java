/*
 * Answers connectivity questions from the ConnectivityManager's active network; every method
 * treats a missing service or no active network as offline.
 */
package com.dallevex.biuu.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Requires a connected state, not just an existing network entry.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Wi-Fi counts only when it is also connected; a Wi-Fi network still connecting reads
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The ConnectivityManager type of the active network, -1 with none. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /** The TelephonyManager subtype of the active mobile network. */
    public static int getMobileNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // 0, the unknown type, when no network is active.
        return info == null ? 0 : info.getSubtype();
    }
}
