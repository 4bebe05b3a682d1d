// Stand-in for LogUtils, the logging library the app calls (not served): one logger over android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "biuu";
    private static final LogConfig CONFIG = new LogConfig();

    public static final class LogConfig {
        boolean allowLog = true;

        public LogConfig configAllowLog(boolean allow) {
            allowLog = allow;
            return this;
        }

        /**
         * show is ignored in this stub, unlike LogUtils, which frames its output in borders when
         * it is set.
         */
        public LogConfig configShowBorders(boolean show) {
            return this;
        }
    }

    public static LogConfig getLogConfig() {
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
