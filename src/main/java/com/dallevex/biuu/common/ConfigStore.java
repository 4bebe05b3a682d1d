/*
 * Stores string settings in one private SharedPreferences file reached through the app context, so
 * AppUtils.init must have run.
 */
package com.dallevex.biuu.common;

import android.content.Context;

/**
 * Key/value settings kept in the app's preferences.
 */
public class ConfigStore {
    private static final String PREFS_NAME = "config_store";

    public static class Entry {
        public String key;
        public String value;
    }

    public static void save(Entry entry) {
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        AppUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(entry.key, entry.value).apply();
    }

    public static String get(String key) {
        // Null when the key was never saved.
        return AppUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
