/*
 * Reads and writes the system haptic feedback setting through Settings.System, and treats any
 * nonzero stored value as on.
 */
package com.common.android.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * 振动工具类
 *
 */

public class HapticFeedbackHelper {
  /**
   * 获取系统振动开关
   */
  public static boolean isHapticFeedbackEnabled(Context context) {
    // Passing default 0 means a device where the setting was never written reports off instead of
    // throwing.
    int value = Settings.System.getInt(context.getContentResolver(),
        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
    return (value != 0);
  }

  /**
   * 设置系统振动开关 注：使用这个方法，需加权限
   * <uses-permission android:name="android.permission.WRITE_SETTINGS"/>
   */
  public static boolean setHapticFeedbackEnabled(Context context, boolean enabled) {
    ContentResolver cr = context.getContentResolver();
    // Writes 1 for on or 0 for off, and returns putInt's success result unchanged.
    if (enabled) {
      if (Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1)) {
        // 1开
        return true;
      } else {
        return false;
      }
    } else {
      if (Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0)) {
        return true;
      } else {
        return false;
      }
    }
  }
}
