/*
 * Reads and changes system screen settings (off timeout, auto brightness mode, brightness level)
 * through Settings.System, and asks PowerManager whether the screen is on. The getters use the
 * throwing form of getInt and catch any failure, falling back to 0 or false. The setters return
 * putInt's result. setScreenBrightness can also apply the new level to a given Window so it shows
 * at once.
 */
package com.common.android.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕亮度工具类
 *
 */

public class ScreenSettingsHelper {
  /**
   * 系统设置 - 屏幕超时时间 - 获取
   * 
   * @return 获取屏幕超时时间，0为获取失败
   */
  public static int getScreenOffTimeout(Context context) {
    int ret = 0;
    try {
      // getInt without a default throws SettingNotFoundException when the key is absent; the catch
      // turns that into the documented 0.
      ret = Settings.System.getInt(context.getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 系统设置 - 屏幕超时时间 - 设置 注：使用这个方法，需加权限
   * <uses-permission android:name="android.permission.WRITE_SETTINGS"/>
   * 
   * @param context  使用application的context来调用
   * @param value 时间值，单位毫秒
   */
  public static boolean setScreenOffTimeout(Context context, int value) {
    ContentResolver cr = context.getContentResolver();
    // The value is written as-is with no range check; for example, 30000 means 30 seconds.
    return Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, value);
  }

  /**
   * 系统设置 - 是否开启亮度自动调整
   */
  public static boolean isAutoBrightnessEnabled(Context context) {
    boolean enabled = false;
    try {
      // Both branches compare the stored mode with SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so manual or
      // any other value gives false, and a missing key also gives false through the catch.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        enabled =
            (Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
      } else {

        enabled =
            Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return enabled;
  }

  /**
   * 系统设置 - 设置是否开启亮度自动调整 注：使用这个方法，需加权限
   * <uses-permission android:name="android.permission.WRITE_SETTINGS"/>
   * 
   * @param context 使用application的context来调用 
   * @param value true表示开启亮度自动调整，false不开启
   */
  public static boolean setAutoBrightnessEnabled(Context context, boolean value) {
    int flag = 0;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      // Maps true to the automatic mode constant and false to manual before writing
      // SCREEN_BRIGHTNESS_MODE.
      flag =
          value ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
              : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    } else {
      flag =
          value ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
              : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    }

    ContentResolver cr = context.getContentResolver();

    return Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, flag);
  }

  /**
   * 获取屏幕亮度, 亮度值范围在0~255, 0为获取失败
   */
  public static int getScreenBrightness(Context context) {
    int ret = 0;
    try {
      ret =
          Settings.System
              .getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 设置屏幕亮度, 范围在0~255
   * 注：使用这个方法，需加权限
   * <uses-permission android:name="android.permission.WRITE_SETTINGS"/>
   * @param context 使用application的context来调用
   * @param window Activity的window对象，需要此对象才能设置，可为null
   * @param brightness 亮度值，范围在0~255
   */
  public static boolean setScreenBrightness(Context context, Window window, int brightness) {
    boolean ret = false;
    // Values outside 0..255 return false without touching the setting or the window.
    if (brightness >= 0 && brightness <= 255) {
      if (Settings.System.putInt(context.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS, brightness)) {
        // The window is adjusted only after the system value was stored, so the current Activity
        // shows the new level at once; a null window skips this step.
        if (window != null) {
          WindowManager.LayoutParams params = window.getAttributes();
          // Window brightness is a 0..1 fraction, so the 0..255 level is scaled; for example, 128
          // becomes 128/255 ≈ 0.502.
          params.screenBrightness = (float) brightness / 255;
          window.setAttributes(params);
        }
        ret = true;
      } else {
        ret = false;
      }
    }
    return ret;
  }

  public static boolean isScreenOn(Context context) {
    // True means the screen is on; this reads PowerManager state and has nothing to do with the
    // brightness values above.
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return pm.isScreenOn(); // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
  }

}
