package com.dallevex.biuu.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.inner.util.Counter;

/**
 * StatisManager is used to report statistics to Hiido platform.
 * <p/>
 * <p>The basic concept of the statistical report:
 * - the APP has two states: foreground and background
 * - APP enters the foreground state when the first activity appeared
 * - APP enters the background state when the last activity disappeared
 * - a session begins if the app enters foreground state
 * - a session ends if the app remains in background state for 30 seconds
 * - while in foreground, sends a heart beat every 60 seconds to keep the session alive
 * - be aware that the session may end and begins frequently if the user returns to the app regularly
 */
public class StatisManager {

    private static final String PREFS_NAME = "huyastatispref";
    /**
     * 60 000 ms between heartbeats while a session is open.
     */
    private static final long HEARTBEAT_INTERVAL = 60 * 1000;

    /**
     * 30 000 ms in the background before the session ends.
     */
    private static final long SESSION_TIMEOUT = 30 * 1000;

    private static StatisManager instance = new StatisManager();

    /**
     * Handler() binds to the looper of the thread that first touches this class. getInstance must
     * therefore first be called on a looper thread, normally the main thread.
     */
    private Handler handler = new Handler();

    private StatisReporter reporter = new StatisReporter();

    private boolean sessionStarted = false;
    private String lastPageName = null;
    private Long resumeTime = null;

    private final Counter heartbeatCounter = new Counter(handler, 0, HEARTBEAT_INTERVAL, true);
    private final Counter.Callback heartbeatCallback = new Counter.Callback() {
        @Override
        public void onCount(int count) {
            reporter.sendHeartbeat();
        }
    };

    private final Counter sessionTimeoutCounter = new Counter(handler, 0, SESSION_TIMEOUT, true);
    private final Counter.Callback sessionTimeoutCallback = new Counter.Callback() {
        @Override
        public void onCount(int count) {
            endSession();
        }
    };

    private StatisManager() {
    }

    public static StatisManager getInstance() {
        return instance;
    }

    /**
     * Initializes the instance. Call it before any other method is called.
     *
     * @param context    Context object.
     * @param appId      App's id.
     * @param appKey     App's key, now is null.
     * @param byChannel  From which channel. A channel is an identifier indicates the custom apk.
     * @param versionOverride Report APP version override.
     */
    public void init(Context context, String appId, String appKey, String byChannel, String versionOverride) {
        // Must run before the first resume: checkAppVersion and checkInstalledApps read the
        // context set up here.
        reporter.init(context, appId, appKey, byChannel, versionOverride);
        heartbeatCounter.setCallback(heartbeatCallback);
        sessionTimeoutCounter.setCallback(sessionTimeoutCallback);
    }

    /**
     * Reports an event.
     *
     * @param eventId   Event's id, modify with caution.
     * @param eventDesc Event's description.
     */
    public void trackEvent(String eventId, String eventDesc) {
        trackEvent(eventId, eventDesc, null);
    }

    public void trackEvent(String eventId, String eventDesc, StatisContent content) {
        reporter.reportEvent("click/" + eventId, "事件/" + eventDesc, content);
    }

    /**
     * Sets the yyuid to report and sends a heartbeat.
     * When it differs from the previous one, the session id gets a new suffix.
     *
     * @param uid The user's id.
     */
    public void setUid(Long uid) {
        reporter.setUid(uid);
    }

    /**
     * Reports that a user logs in successfully.
     */
    public void reportLogin() {
        reporter.reportLogin();
    }

    /**
     * Call it in {@link Activity#onResume()}.
     * <p/>
     * Be sure to call it BEFORE {@link #trackEvent(String, String)}, {@link #trackEvent(String, String, StatisContent)},
     * {@link #reportLogin()} ...
     *
     * @param activity Activity to be resumed.
     */
    public void onActivityResumed(Activity activity) {
        try {
            // Stopping the timeout keeps the current session alive when an activity resumes within
            // SESSION_TIMEOUT of the last pause.
            sessionTimeoutCounter.stop();
            // Startup, heartbeats and the version and installed-app checks happen only on the
            // first resume of a session.
            if (!sessionStarted) {
                sessionStarted = true;
                reporter.startSession();
                heartbeatCounter.start(0L);
                checkAppVersion();
                checkInstalledApps();
            }
            // The next pause reads this to compute how long the page was shown, in ms.
            resumeTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call it in {@link Activity#onPause()}.
     *
     * @param activity Activity to be paused.
     */
    public void onActivityPaused(Activity activity) {
        try {
            Long duration = null;
            if (resumeTime != null) {
                duration = System.currentTimeMillis() - resumeTime;
            }
            String fromPage = lastPageName;
            // Pages are named by activity class name. fromPage is the previously paused activity
            // of this session.
            String toPage = activity.getClass().getName();
            reporter.reportPageView(toPage, fromPage, duration);
            lastPageName = toPage;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the timeout is armed even if the page report failed.
        // endSession follows unless a resume stops it first.
        sessionTimeoutCounter.start(sessionTimeoutCounter.getInterval());
    }

    private void checkAppVersion() {
        SharedPreferences sharedPreferences = reporter.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int preVersion = sharedPreferences.getInt("reportVer", -1);
        int curVersion = DeviceInfo.getVersionCode(reporter.getContext());
        // -1 means no version was stored yet. Any change, up or down, reports an install once for
        // that version code.
        if (preVersion == -1 || preVersion != curVersion) {
            reporter.reportInstall();
            sharedPreferences.edit().putInt("reportVer", curVersion).commit();
        }
    }

    private void checkInstalledApps() {
        SharedPreferences sharedPreferences = reporter.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String reportAppsDate = sharedPreferences.getString("reportAppsDate", null);
        // Compared as a yyyyMMdd string, so the app list is reported at most once per calendar
        // day.
        String today = DeviceInfo.formatDate(System.currentTimeMillis(),"yyyyMMdd");
        if (reportAppsDate == null || !reportAppsDate.equals(today)) {
            reporter.reportInstalledApps();
            sharedPreferences.edit().putString("reportAppsDate", today).commit();
        }
    }

    /**
     * lastPageName and resumeTime are cleared so the first page of the next session has no
     * previous page.
     */
    private void endSession() {
        heartbeatCounter.stop();
        sessionTimeoutCounter.stop();
        reporter.endSession();
        sessionStarted = false;
        lastPageName = null;
        resumeTime = null;
    }
}
