// Stand-in for the Hiido statistics SDK (an analytics service, not served): accepts every report
// and sends nothing; getHdid keeps a stable device id in the app's preferences.
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.yy.hiidostatis.defs.obj.Property;

import java.util.UUID;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    public static class Options {
        public boolean isOpenCrashMonitor;
    }

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    /**
     * Ignores options, so isOpenCrashMonitor never turns on crash monitoring as it does in the
     * Hiido SDK.
     */
    public void setOptions(Options options) {
    }

    public void appStartLaunchWithAppKey(Context context, String appKey, String appId, String from,
            OnStatisListener listener) {
    }

    public synchronized String getHdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hiido_stub", Context.MODE_PRIVATE);
        String hdid = prefs.getString("hdid", null);
        if (hdid == null) {
            hdid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("hdid", hdid).apply();
        }
        return hdid;
    }

    public void onResume(long uid, Activity activity) {
    }

    public void onPause(Activity activity, PageActionReportOption option) {
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
    }
}
