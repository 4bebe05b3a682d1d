/*
 * Holds process-wide settings as plain static fields with no locking; each reads null, 0 or false
 * until the code that fills it has run, so readers must not assume an order.
 */
package com.dallevex.biuu.common;

import java.util.List;

/**
 * Process-wide values filled at start (MyApplication, WorkService, the first screens).
 */
public class AppConfig {
    public static String deviceId;
    public static String userAgent;
    public static int versionCode;
    public static String versionName;
    public static boolean x5CoreLoaded;
    public static int statusBarHeight;
    public static boolean statusBarTintEnabled;
    /** Ids of the games that have a home-screen shortcut (WorkService loads them). */
    public static List<String> shortcutGameIds;
    /** Whether this device takes shortcuts (WorkService computes it). */
    public static boolean systemShortcutAllowed;
    /** The game screen's copy of systemShortcutAllowed, from its intent. */
    public static boolean shortCutSystemAllow;
    public static boolean needOpenPermissionSettings;
}
