/*
 * Forwards lifecycle, page and event reports to three sinks: Umeng's MobclickAgent, HiidoSDK and
 * the in-app StatisManager. init must run first, since it stores the Application that onEvent,
 * getHdid and the version lookup use, and sets debugMode; in debug mode init starts no SDK and
 * every reporting method returns at once. Events are named by a two-element array of id and
 * description. App version name and code are read lazily from PackageManager and cached in static
 * fields.
 */
package com.dallevex.biuu.report;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.Map;
import java.util.TreeMap;

/**
 * This is a facade for statistics report.
 *
 * <p>It will report to both Umeng and Hiido.
 *
 */
public class Analytics {

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String HIIDO_APP_KEY = "YOUR_HIIDO_APP_KEY";

    /**
     * Passed to Hiido as the user id in every call, including the uid callback in init.
     */
    private static final long DEFAULT_UID = 0l;

    private static boolean debugMode = false;
    private static Application application;
    private static int appVersionCode;
    /**
     * Event arrays hold the id at index 0 and a description at index 1; Umeng receives only the
     * id.
     */
    private static final String[] RESUME_EVENT = new String[]{"activity_resume", "【所有页面--展示】"};
    private static final String[] PAUSE_EVENT = new String[]{"activity_pause", "【所有页面--暂停】"};
    private static String appVersionName = "";

    public static void init(Application app, boolean isDebugMode, String channel) {
        Analytics.debugMode = isDebugMode;
        Analytics.application = app;
        // Debug mode returns before StatisManager.init, so the reporter and its counters are never
        // set up; the debugMode checks in the reporting methods below keep them unused.
        if (debugMode) {
            MobclickAgent.setCatchUncaughtExceptions(false);
            return;
        }
        // umeng
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(app, UMENG_APP_KEY, channel);
        MobclickAgent.startWithConfigure(config);
        // Turns off Umeng's automatic per-activity duration tracking, leaving page timing to
        // onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
        // hiido
        HiidoSDK.Options ops = new HiidoSDK.Options();
        ops.isOpenCrashMonitor = false;
        HiidoSDK.instance().setOptions(ops);
        HiidoSDK.instance().appStartLaunchWithAppKey(app, HIIDO_APP_KEY, null, channel, new OnStatisListener() {
            @Override
            public long getCurrentUid() {
                // this method is used to get current yy uid for statistics
                return DEFAULT_UID;
            }
        });

        // The package versionName is handed to StatisManager.init as the version to report.
        String versionOverride = getAppVersionName();
        StatisManager.getInstance().init(application, HIIDO_APP_KEY, null, channel, versionOverride);
    }

    public static String getHdid() {
    	if(debugMode){
            MobclickAgent.setCatchUncaughtExceptions(false);
            // In debug mode a fixed string is returned instead of asking Hiido for the device id.
            return "debug_hiido_Hdid";
    	}
        return HiidoSDK.instance().getHdid(application);
    }

    public static void onResume(Activity activity) {
        if (debugMode) {
            return;
        }
        // StatisManager.onActivityResumed runs before onEvent so that a session and its id already
        // exist when the resume event is tracked.
        MobclickAgent.onResume(activity);
        HiidoSDK.instance().onResume(DEFAULT_UID, activity);
        StatisManager.getInstance().onActivityResumed(activity);

        onEvent(RESUME_EVENT);
    }

    public static void onPause(Activity activity) {
        if (debugMode) {
            return;
        }
        MobclickAgent.onPause(activity);
        HiidoSDK.instance().onPause(activity, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
        StatisManager.getInstance().onActivityPaused(activity);

        onEvent(PAUSE_EVENT);
    }

    public static void onPageStart(String pageName) {
        if (debugMode) {
            return;
        }
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        if (debugMode) {
            return;
        }
        MobclickAgent.onPageEnd(pageName);
    }
    
    public static void onEvent(String[] eventId) {
        if (debugMode) {
            return;
        }
        // An array with fewer than two elements throws ArrayIndexOutOfBoundsException.
        MobclickAgent.onEvent(application, eventId[0]);
        HiidoSDK.instance().reportTimesEvent(DEFAULT_UID, eventId[0], eventId[1]);
        StatisManager.getInstance().trackEvent(eventId[0], eventId[1]);
    }

    /**
     * The one-, two- and three-pair overloads all go through EventBuilder, so the parameters reach
     * all three sinks.
     */
    public static void onEvent(String[] eventId, String key1, String value1) {
        if (debugMode) {
            return;
        }
        EventBuilder eventBuilder = new EventBuilder(eventId);
        eventBuilder.put(key1, value1);
        eventBuilder.report();
    }

    public static void onEvent(String[] eventId, String key1, String value1, String key2, String value2) {
        if (debugMode) {
            return;
        }
        EventBuilder eventBuilder = new EventBuilder(eventId);
        eventBuilder.put(key1, value1);
        eventBuilder.put(key2, value2);
        eventBuilder.report();
    }

    public static void onEvent(String[] eventId, String key1, String value1, String key2, String value2, String key3, String value3) {
        if (debugMode) {
            return;
        }
        EventBuilder eventBuilder = new EventBuilder(eventId);
        eventBuilder.put(key1, value1);
        eventBuilder.put(key2, value2);
        eventBuilder.put(key3, value3);
        eventBuilder.report();
    }

    /**
     * Sends one parameter under key whose value joins name, version and content; for name "open",
     * version "1.2.0", code 15 and content "ok" the value is "open 1.2.0(R15): ok".
     */
    public static void onEventWithVersion(String eventName, String content, String[] eventId, String key) {
        if (debugMode) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getAppVersionName());
        sb.append("(R").append(getAppVersionCode()).append(")");
        EventBuilder eventBuilder = new EventBuilder(eventId);
        eventBuilder.put(key, eventName + " " + sb.toString() + ": " + content);
        eventBuilder.report();
    }

    /**
     * Its body is empty, so the location and exception text passed by catch blocks are not
     * recorded.
     */
    public static void doNothing(String file, String info) {

    }

    /**
     * Lets callers attach any number of parameters before calling report.
     */
    public static EventBuilder newEventBuilder(String[] eventId) {
        return new EventBuilder(eventId);
    }

    /**
     * StatisReporter.setUid sends a heartbeat with the new id before the login event is reported.
     */
    public static void setUid(Long uid) {
        if (debugMode) {
            return;
        }
        StatisManager.getInstance().setUid(uid);
        StatisManager.getInstance().reportLogin();
    }

    public static void setUid(int uid) {
        setUid(Long.valueOf(uid));
    }

    /**
     * Leaves the cached values untouched when init has not run or the package lookup fails.
     */
    private static void loadAppInfo() {
        try {
            if (application == null) return;
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty cached name triggers a fresh lookup, so a failed load is retried on the next call.
     */
    public static String getAppVersionName() {
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        loadAppInfo();
        return appVersionName;
    }

    /**
     * A code of 0 or less counts as not loaded and is looked up again.
     */
    public static int getAppVersionCode() {
        if (appVersionCode > 0) {
            return appVersionCode;
        }
        loadAppInfo();
        return appVersionCode;
    }

    /**
     * Each put writes the pair into a Hiido Property, a sorted TreeMap for Umeng and a
     * StatisContent for StatisManager, so all three report the same parameters; put returns this
     * for chaining.
     */
    public static class EventBuilder {

        private String eventId;
        private String eventDesc;
        private Map<String, String> umengParams;
        private Property property;
        private StatisContent statisContent;

        public EventBuilder(String[] eventId) {
            this.eventId = eventId[0];
            this.eventDesc = eventId[1];
            this.property = new Property();
            this.umengParams = new TreeMap<>();
            this.statisContent = new StatisContent();
        }

        public EventBuilder put(String key, String value) {
            this.property.putString(key, value);
            this.umengParams.put(key, value);
            this.statisContent.put(key, value);
            return this;
        }

        /**
         * Checks debugMode itself because a builder from newEventBuilder bypasses the guards in
         * onEvent.
         */
        public void report() {
            if (debugMode) {
                return;
            }
            // Hiido receives null in place of the description.
            HiidoSDK.instance().reportTimesEvent(DEFAULT_UID, this.eventId, null, this.property);
            StatisManager.getInstance().trackEvent(eventId, eventDesc, statisContent);
            MobclickAgent.onEvent(Analytics.application, this.eventId, this.umengParams);
        }
    }
}
