/*
 * Decides whether the app counts as freshly launched by keeping a boolean flag and the last
 * recorded version code in one private SharedPreferences file. isFirstLaunch reads both values and
 * setFirstLaunch writes both, so callers check first and then record the result. Until a false
 * flag has been written, every check reports a first launch.
 */
package com.dallevex.biuu.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * 判断是否为首次启动App的类
 */
public class FirstLaunchPrefs {
    private static final String FIRST_LAUNCH_KEY = "config_first";
    private static final String PREFS_NAME = "config_first_name";
    private static final String VERSION_CODE_KEY = "config_first_versioncode";

    /**
     * 判定标志位，已置为false且版本号未升级时不是首次启动
     */
    public static boolean isFirstLaunch(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        /**
         * 1、获取FIRST_LAUNCH_KEY的值，来判断是否为首次启动。
         * 2、在1没有发现置位的情况下判断软件版本号是否大于上次的记录的版本号，如果大于就当做为升级操作
         */
        boolean isFirst = prefs.getBoolean(FIRST_LAUNCH_KEY, true);
        if(isFirst){
            return isFirst;
        }else{
            // The version is read as a float because setFirstLaunch stores it with putFloat. For
            // example, a stored 3.0 and an installed code of 4 give 4 > 3.0, so an upgrade counts
            // as a first launch again.
            float version = prefs.getFloat(VERSION_CODE_KEY, 0);
            if(getAppVersionCode(context) > version)
                isFirst = true;
        }
        return isFirst;
    }

    /**
     * 设置首次启动标志位，并记录当前版本号
     */
    public static void setFirstLaunch(Context context,boolean isFirst){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_LAUNCH_KEY,isFirst);
        editor.putFloat(VERSION_CODE_KEY, getAppVersionCode(AppUtils.getAppContext()));
        editor.apply();
    }

    private static float getAppVersionCode(Context context){
        // Stays 0 when the package lookup throws; 0 is never greater than a stored value, so a
        // failed lookup never reports an upgrade.
        int version = 0;  //没有获取到变为0
        try {
            String pkName = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(pkName,0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
