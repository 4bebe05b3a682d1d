/*
 * Static helpers that gather device and app facts for the statistics reports: the version code,
 * formatted dates, locale language, OS release, screen size in pixels, model, active network type,
 * a random id, and the installed apps split by the system flag. Each method reads from the
 * Context, Build, Locale or PackageManager at call time and keeps nothing between calls. The IMEI
 * and MAC getters always return an empty string.
 */
package com.dallevex.biuu.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.SignatureUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Device facts for the statistics reports.
 */
public class DeviceInfo {
    /** getInstalledAppsByType: 1 system apps, 2 the user's apps. */
    private static final int TYPE_SYSTEM = 1;

    public static int getVersionCode(Context context) {
        try {
            // A NameNotFoundException for the app's own package is mapped to 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String formatDate(long time, String pattern) {
        // Locale.US keeps digits and month names fixed whatever the device language. A new
        // formatter is built for each call.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String getAndroidId(Context context) {
        // The Context argument is not read; the id comes from AppUtils.
        return AppUtils.getDeviceId();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, e.g. 1080x1920.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives an empty string when the service or an active network is missing, otherwise the
        // type name such as WIFI or MOBILE.
        return info == null ? "" : info.getTypeName();
    }

    /** Not readable by apps since Android 10. */
    public static String getImei(Context context) {
        return "";
    }

    /** Not readable by apps since Android 6. */
    public static String getMacAddress(Context context) {
        return "";
    }

    public static String newRandomMd5Id() {
        // Hashes a fresh random UUID string to hex, so each call gives a new id.
        return SignatureUtils.md5Hex(UUID.randomUUID().toString().getBytes());
    }

    /** Package name to label of the installed apps of the given type. */
    public static Map<String, String> getInstalledAppsByType(Context context, int type) {
        Map<String, String> apps = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(0);
        for (ApplicationInfo info : infos) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // A system app is one with FLAG_SYSTEM. The comparison keeps system apps when type is
            // 1, and keeps non-system apps for any other type value, not just 2.
            if (system == (type == TYPE_SYSTEM)) {
                apps.put(info.packageName, String.valueOf(info.loadLabel(pm)));
            }
        }
        return apps;
    }
}
