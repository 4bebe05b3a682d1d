/*
 * Finds the content-provider authority of the home-screen app's settings data by scanning
 * installed packages for a provider whose read or write permission equals a given permission
 * string. getLauncherAuthority keeps the result for READ_SETTINGS_PERMISSION in a static field.
 * getHomePackage resolves which package handles the HOME intent, so callers can build a permission
 * name specific to that package.
 */
package com.dallevex.biuu.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

/**
 * Responsable to find the launcher database authority.
 */
public final class LauncherUtils {

    /**
     * Shared across calls. An empty result is not kept, so a failed lookup runs again on the next
     * call.
     */
    private static String cachedAuthority = null;
    private static String READ_SETTINGS_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";

    /**
     * Throwing here rejects any instantiation, reflective calls included.
     */
    private LauncherUtils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    public static String getHomePackage(Context context) {
        String packageName = "";
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        ResolveInfo info = context.getPackageManager().resolveActivity(i, 0);
        if (info != null && info.activityInfo != null) {
            // A resolved package named "android" is mapped to an empty string, the same value
            // returned when nothing resolves.
            packageName = info.activityInfo.packageName.equals("android")
                    ? "" : info.activityInfo.packageName;
        }
        return packageName;
    }

    public static String getLauncherAuthority(Context context) {
        if (TextUtils.isEmpty(cachedAuthority)) {
            cachedAuthority = findAuthorityForPermission(context, READ_SETTINGS_PERMISSION);
        }
        return cachedAuthority;
    }

    public static String findAuthorityForPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        try {
            // GET_PROVIDERS fills PackageInfo.providers. The first provider that matches on either
            // permission wins, following the order in which the package manager lists packages;
            // any exception ends in an empty result.
            List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (apps == null) {
                return "";
            }

            for (PackageInfo info : apps) {
                ProviderInfo[] providers = info.providers;
                if (providers == null) {
                    continue;
                }

                for (ProviderInfo provider : providers) {
                    if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
