/*
 * Manages home-screen shortcuts for games. Each shortcut is an intent carrying the game id and is
 * sent to the launcher through ShortcutBroadcaster, while the full GameInfo is stored as JSON in a
 * DiskCache keyed by game id so that the id can later be mapped back to its info. The store lives
 * in a shortcut directory under the app storage dir when that directory exists or can be created,
 * and in the context's default cache otherwise. A shared preference flag records whether the
 * shortcut toast is enabled.
 */
package com.dallevex.biuu.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BitmapUtils;
import com.dallevex.biuu.opensource.cache.DiskCache;
import com.dallevex.biuu.retrofit.bean.GameInfo;

import java.io.File;

public class ShortcutHelper {

    public static final int ICON_SIZE = 200;

    /**
     * Public because ShortcutReader looks for this key in launcher intent strings to pull the game
     * ids back out.
     */
    public static final String KEY_GAME_ID_SHORTCUT = "biuu_gameId_shortcut";

    private static final String ACTION_SHORTCUT = "com.dallevex.biuu.action.MAIN.GAME.SHORTCUT";
    private static final String PREFS_NAME = "config_shortcut_toast";
    private static final String KEY_TOAST_ENABLED = PREFS_NAME + "_name";

    /**
     * Returns true at once for a special ROM. Otherwise it returns true when the upper-cased model
     * or manufacturer contains one of the same six brand substrings; contains matches anywhere in
     * the string, so a short entry can match inside a longer name.
     */
    public static boolean isSpecialDevice() {
        boolean result = false;
        if (AppUtils.isSpecialRom()) {
            return true;
        }
        final String MODEL = Build.MODEL;
        if (!TextUtils.isEmpty(MODEL)) {
            String UPPER_MODEL = MODEL.toUpperCase();
            if (UPPER_MODEL.contains("SAMSUNG") || UPPER_MODEL.contains("HTC") || UPPER_MODEL.contains("LG")
                    || UPPER_MODEL.contains("GOOGLE") || UPPER_MODEL.contains("MOTOROLA")
                    || UPPER_MODEL.contains("VIVO")) {
                result = true;
            }
        }
        final String MANUFACTURER = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(MANUFACTURER)) {
            String UPPER_MANUFACTURER = MANUFACTURER.toUpperCase();
            if (UPPER_MANUFACTURER.contains("SAMSUNG") || UPPER_MANUFACTURER.contains("HTC")
                    || UPPER_MANUFACTURER.contains("LG") || UPPER_MANUFACTURER.contains("GOOGLE")
                    || UPPER_MANUFACTURER.contains("MOTOROLA")  || UPPER_MANUFACTURER.contains("VIVO")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The install is sent with duplicate set to false. The icon falls back to the app's launcher
     * drawable when none is given or when scaling throws. The info is saved after the broadcasts,
     * and the method returns true in every case, since no step reports failure.
     */
    public static boolean addShortcut(Context context, GameInfo info, Bitmap bitmap) {
        String gameName = info.name;
        Intent shortcut = createShortcutIntent(context, info.gameId);
        // Remove the current shortcut if any.
        ShortcutBroadcaster.sendUninstallBroadcast(context, shortcut, gameName);

        Bitmap icon = bitmap;
        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            try {
                icon = BitmapUtils.scaleBitmap(icon, ICON_SIZE);
            } catch (Exception e) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            }
        }
        ShortcutBroadcaster.sendInstallBroadcast(context, shortcut, gameName, false, icon);
        saveGameInfo(context, info);
        return true;
    }

    public static void removeShortcut(Context context, GameInfo info) {
        String gameName = info.name;
        Intent shortcut = createShortcutIntent(context, info.gameId);
        ShortcutBroadcaster.sendUninstallBroadcast(context, shortcut, gameName);
    }

    /**
     * Restricted to this app's package and carrying the game id under KEY_GAME_ID_SHORTCUT.
     * addShortcut and removeShortcut both build it from the game id alone, so for one game they
     * send identical shortcut intents.
     */
    private static Intent createShortcutIntent(Context context, String id) {
        Intent shortcutIntent = new Intent(ACTION_SHORTCUT);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.setPackage(context.getPackageName());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra(KEY_GAME_ID_SHORTCUT, id);
        return shortcutIntent;
    }

    /**
     * Returns null for an empty id or when nothing is stored under it.
     */
    public static GameInfo getGameInfo(Context context, String gameId) {
        GameInfo result = null;
        if (!TextUtils.isEmpty(gameId)) {
            String json = getStore(context).getAsString(gameId);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                result = gson.fromJson(json, GameInfo.class);
            }
        }
        return result;
    }

    public static void saveGameInfo(Context context, GameInfo info) {
        Gson gson = new Gson();
        getStore(context).put(info.gameId, gson.toJson(info));
    }

    /**
     * binPath is joined to "shortcut/" with no separator, so it needs to end with one. Falls back
     * to DiskCache.get(context) when the storage dir is empty or when the directory neither exists
     * nor can be created.
     */
    private static DiskCache getStore(Context context) {
        boolean fallbackOnDefault = true;
        DiskCache store = null;
        String binPath = AppUtils.getStorageDir();
        if (!TextUtils.isEmpty(binPath)) {
            File storeDir = new File(binPath + "shortcut/");
            if (storeDir.exists()) {
                store = DiskCache.get(storeDir);
                fallbackOnDefault = false;
            } else {
                if (storeDir.mkdirs()) {
                    store = DiskCache.get(storeDir);
                    fallbackOnDefault = false;
                }
            }
        }
        if (fallbackOnDefault) {
            store = DiskCache.get(context);
        }
        return store;
    }

    /**
     * Reads false until setToastEnabled has stored a value.
     */
    public static boolean isToastEnabled(Context context) {
        return context.getSharedPreferences(ShortcutHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(ShortcutHelper.KEY_TOAST_ENABLED, false);
    }

    public static void setToastEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ShortcutHelper.PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(ShortcutHelper.KEY_TOAST_ENABLED, enabled);
        // apply commits the change in memory at once and writes it to disk asynchronously.
        editor.apply();
    }

}
