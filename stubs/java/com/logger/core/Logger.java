// Stand-in for the logging library the app calls (not served): one logger over android.util.Log.
package com.logger.core;

import android.util.Log;

public final class Logger {
    private static final String TAG = "biuu";
    private static final Config CONFIG = new Config();

    public static final class Config {
        boolean allowLog = true;

        public Config configAllowLog(boolean allow) {
            allowLog = allow;
            return this;
        }

        public Config configShowBorders(boolean show) {
            return this;
        }
    }

    public static Config getLogConfig() {
        return CONFIG;
    }

    public static void d(Object message) {
        log(Log.DEBUG, message);
    }

    public static void i(Object message) {
        log(Log.INFO, message);
    }

    public static void e(Object message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, Object message) {
        if (!CONFIG.allowLog) {
            return;
        }
        String text = message instanceof Throwable
                ? Log.getStackTraceString((Throwable) message) : String.valueOf(message);
        Log.println(priority, TAG, text);
    }
}
