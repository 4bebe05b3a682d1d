/*
 * Calls setMzInputThemeLight(boolean) on the system InputMethodManager by reflection, and keeps
 * the looked-up Method in a static field between calls.
 */
package com.velraria.compat.reflect;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public class InputMethodThemeHelper extends ReflectHelper {


  private static final String TAG = "InputMethod";
  // InputMethodManager.setMzInputThemeLight
  private static Class<?> inputMethodClass = InputMethodManager.class;
  private static Method themeLightMethod;

  @SuppressWarnings("all")
  public static boolean setInputMethodThemeLight(Context context, boolean light) {
    // The lookup result is stored back into the static field and passed in again on the next call.
    themeLightMethod =
        findMethod(themeLightMethod, inputMethodClass, "setMzInputThemeLight", new Class[]{Boolean.TYPE});
    InputMethodManager inputmethodmanager =
        (InputMethodManager) context.getSystemService("input_method");
    // A null input method service gives false without invoking anything; otherwise invokeMethod's
    // result is returned.
    return inputmethodmanager != null ? invokeMethod(themeLightMethod, inputmethodmanager, light) : false;
  }

}
