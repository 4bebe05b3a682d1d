/*
 * Tinker application delegate that runs the app's startup. onBaseContextAttached installs MultiDex
 * and then Tinker through Bugly Beta. onCreate sets up helpers, logging and crash reporting in
 * every process, then splits by process: the main process starts analytics, the event bus and
 * action handling, while other processes connect to HermesEventBus. After that, every process
 * fills AppConfig with the device id, version and user agent, starts WorkService and begins
 * loading the X5 web core.
 */
package com.dallevex.biuu;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.bugly.BuglyHelper;
import com.dallevex.biuu.common.ActionUtils;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.service.WorkService;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import hermeseventbus.EventBusHelper;
import hermeseventbus.HermesEventBus;

public class MyApplication  extends DefaultApplicationLike{

  private Application mApplication;


  public MyApplication(Application application, int tinkerFlags,
      boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
      long applicationStartMillisTime, Intent tinkerResultIntent) {
    super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
        applicationStartMillisTime, tinkerResultIntent);
    // Keeps the real Application, since the delegate itself is not a Context and every init call
    // needs one.
    mApplication = application;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // AppInitHelper and AppUtils are initialised before any of their query methods are called
    // below.
    AppInitHelper.init(mApplication);
    AppUtils.init(mApplication);
    initLog();
    initBugly();
    if (AppUtils.isMainProcess()) {
      Analytics.init(mApplication, AppInitHelper.isDebug(), AppUtils.getChannel(mApplication));
      initLeakCanary();
      EventBusHelper.init(mApplication);
      ActionUtils.init(mApplication);

    } else {
      // Non-main processes connect to HermesEventBus, identified by the application id.
      HermesEventBus.getDefault().connectApp(mApplication, BuildConfig.APPLICATION_ID);
    }

    initConfig();
    initService();
    initX5Core();
  }

  @Override
  public void onBaseContextAttached(Context base) {
    super.onBaseContextAttached(base);

    // MultiDex is installed before Tinker so classes in secondary dex files can be loaded when
    // Tinker starts.
    MultiDex.install(base);

    Beta.installTinker(this);

  }

  @SuppressWarnings("unused")
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
    getApplication().registerActivityLifecycleCallbacks(callbacks);
  }


  private void initConfig() {
    int versionCode = 0;
    String versionName = "";
    AppConfig.deviceId = AppUtils.getDeviceId();

    String userAgent = "BIUU(" + Build.BRAND + "/" + Build.MODEL + "/"
        + Build.PRODUCT + " Android/" + Build.VERSION.RELEASE + "/"
        + Build.VERSION.SDK_INT + ") ";
    try {
      PackageInfo pkgInfo = mApplication.getPackageManager().getPackageInfo(
          mApplication.getPackageName(), 0);
      versionCode = pkgInfo.versionCode;
      versionName = pkgInfo.versionName;
      AppConfig.versionCode = versionCode;
      AppConfig.versionName = versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the version fields fall back to 0 and "", so the user agent
      // ends in "c//0" for channel c.
      AppConfig.versionCode = 0;
      AppConfig.versionName = "";
      e.printStackTrace();
    }

    // Joins the device prefix with channel and version; for example, brand B, model M, product P,
    // release 9, SDK 28, channel c and version 1.0.7/95 give "BIUU(B/M/P Android/9/28)
    // c/1.0.7/95", with two spaces because the prefix already ends in one.
    AppConfig.userAgent =
        userAgent + " " + AppUtils.getChannel(mApplication) + "/" + AppConfig.versionName
            + "/" + AppConfig.versionCode;

  }


  private void initLeakCanary() {
    if (AppInitHelper.isDebug()) {
    }
  }

  private void initBugly() {
    BuglyHelper.init(mApplication, AppInitHelper.isDebug(), AppUtils.getChannel(mApplication));
  }

  /**
   * ==========================================
   * 日志 - 初始化
   * ==========================================
   */
  private void initLog() {
    LogUtils.getLogConfig().configAllowLog(true).configShowBorders(false);
  }
  
  private void initService() {
    // 启动 WorkService
    Intent intent = new Intent(mApplication, WorkService.class);
    try {
      // Any exception from startService is swallowed so application startup carries on without the
      // service.
      mApplication.startService(intent);
    } catch (Exception ignored) {

    }

  }

  /**
   * 加载腾讯包中X5内核
   */
  private void initX5Core() {
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

      @Override
      public void onViewInitFinished(boolean loaded) {
        // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
        LogUtils.d("onViewInitFinished ret:" + loaded);
        // The flag mirrors the callback result; until this callback fires, it keeps whatever value
        // AppConfig gave it.
        if (loaded) {
          AppConfig.x5CoreLoaded = true;
        } else {
          AppConfig.x5CoreLoaded = false;
        }
      }

      @Override
      public void onCoreInitFinished() {
        LogUtils.d("onCoreInitFinished");
      }
    };
    //x5内核初始化接口
    QbSdk.initX5Environment(mApplication, cb);

  }

}
