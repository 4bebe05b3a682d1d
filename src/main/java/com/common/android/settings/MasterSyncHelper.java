/*
 * Wraps the global auto-sync switch on ContentResolver; neither method uses the Context argument.
 */
package com.common.android.settings;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 同步工具类
 */

public class MasterSyncHelper {

  /**
   * 获取系统同步开关
   */
  public static boolean isMasterSyncEnabled(Context context) {
    return ContentResolver.getMasterSyncAutomatically();
  }

  /**
   * 设置系统同步开关
   * 
   * 注：使用这个方法，需加权限
   * <uses-permission android:name="android.permission.WRITE_SYNC_SETTINGS"/>
   */
  public static boolean setMasterSyncEnabled(Context context, boolean enabled) {
    // Reports true whenever the call returns without throwing, since setMasterSyncAutomatically
    // gives no result.
    ContentResolver.setMasterSyncAutomatically(enabled);
    return true;
  }


}
