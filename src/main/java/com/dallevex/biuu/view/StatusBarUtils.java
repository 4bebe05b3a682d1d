/*
 * Applies status bar styling to an Activity's window: translucency through a window flag, a
 * coloured view laid over the bar area in the decor view, and the light-status-bar system UI flag
 * for dark icons. All methods act on the window directly. They keep no state of their own beyond
 * the tag used to find the backing view again.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dallevex.biuu.common.AppUtils;

/**
 * Status bar helpers for BaseActivity: a translucent bar, a backing view under it and dark icons.
 */
public class StatusBarUtils {
    private static final String BACKGROUND_TAG = "status_bar_background";

    public static void setTranslucentStatus(boolean on, Activity activity) {
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Puts a view of the status bar's height at the top of the window, painted with the given
     * colour or drawable resource; a later call repaints the same view.
     */
    public static void setStatusBarBackground(Activity activity, int resId) {
        // The tag lookup keeps a single backing view per window, and its height is read only when
        // that view is first created.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View background = decor.findViewWithTag(BACKGROUND_TAG);
        if (background == null) {
            background = new View(activity);
            background.setTag(BACKGROUND_TAG);
            int height = AppUtils.getStatusBarHeight(activity);
            decor.addView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        background.setBackgroundResource(resId);
    }

    /**
     * dark = dark icons and text on a light status bar (Android 6 and later).
     */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Reading the flags first and writing them back keeps the other system UI flags; below
            // Android 6 the call does nothing.
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
