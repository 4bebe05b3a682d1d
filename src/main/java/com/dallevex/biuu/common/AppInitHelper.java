/*
 * Keeps the Application and a debug flag, sends unexpected states to LogUtils, and can restart the
 * app from its launch screen. init(Application) must run before restartApp, and isDebug reads
 * false until then.
 */
package com.dallevex.biuu.common;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.dallevex.biuu.BuildConfig;
import com.apkfuns.logutils.LogUtils;

/**
 * Holds the debug flag and the hooks the screens call on unexpected states: each logs.
 */
public class AppInitHelper {
    private static Application application;
    static boolean debug;

    public static void init(Application app) {
        application = app;
        // True in a debug build or when the installed app is marked debuggable; either source
        // alone turns debug on.
        debug = BuildConfig.DEBUG || (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** A hook where a step ran before; nothing to do. */
    public static void init() {
    }

    /**
     * Empty, like reset below: calling it changes nothing.
     */
    public static void reload() {
    }

    public static void reset() {
    }

    public static void log(String message) {
        LogUtils.d(message);
    }

    public static void reportUnknownTag(String tag) {
        LogUtils.e("unknown tag: " + tag);
    }

    public static void onUnhandledMessage(int what) {
        LogUtils.e("unhandled message: " + what);
    }

    public static void onUnmatchedUri(int code) {
        LogUtils.e("unmatched uri: " + code);
    }

    public static void debugAssert() {
        LogUtils.e("assertion failed");
    }

    public static void failUnreachable() {
        LogUtils.e("unreachable");
    }

    public static void reportEmptyTopic() {
        LogUtils.e("empty topic");
    }

    public static void handleEmptyResult() {
        LogUtils.e("empty result");
    }

    /**
     * Logs the same text as reportError(), so the two cannot be told apart in the log.
     */
    public static void handleError() {
        LogUtils.e("error");
    }

    public static void reportError() {
        LogUtils.e("error");
    }

    public static void reportError(String message) {
        LogUtils.e(message);
    }

    public static void reportUnexpected() {
        LogUtils.e("unexpected");
    }

    /** Starts the app again from its launcher screen, clearing every screen open now. */
    public static void restartApp() {
        // Null when the package has no launcher activity, in which case nothing happens.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (intent != null) {
            // NEW_TASK is required from the Application context; CLEAR_TASK removes the existing
            // screens so the launcher screen starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
        }
    }
}
