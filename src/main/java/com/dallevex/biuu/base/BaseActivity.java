/*
 * Base for activities that want a tinted, translucent status bar, built on the fullscreen base's
 * analytics, subscription and event bus handling. Subclasses override the four protected hooks to
 * turn tinting off, pick a color, ask for dark status bar mode or stop content from fitting system
 * windows. onCreate registers the activity on the event bus and sets the translucent status and
 * background once. onResume reapplies dark mode and the fits-system-windows flag on every return,
 * guarded by the same test.
 */
package com.dallevex.biuu.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.view.StatusBarUtils;

import hermeseventbus.EventBusHelper;

public abstract class BaseActivity extends BaseFullscreenActivity {
    protected boolean shouldFitSystemWindows() {
        return true;
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * A return of 0 means no custom color, and onCreate falls back to the shape_status_bar
     * drawable.
     */
    protected int getStatusBarColor() {
        return 0;
    }

    protected boolean isStatusBarDark() {
        return false;
    }

    private final int statusBarBackground = R.drawable.shape_status_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with hermeseventbus.EventBusHelper.unregister(this) in BaseFullscreenActivity.onDestroy.
        EventBusHelper.register(this);
        // Setup runs only when the subclass enables the status bar and at least one of the config
        // flag, the tint support check or the API level check holds; onResume repeats this exact
        // test.
        if (isStatusBarEnabled() && (AppConfig.statusBarTintEnabled || AppUtils.isStatusBarTintSupported() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            StatusBarUtils.setTranslucentStatus(true, this);

            // Any nonzero value from the hook replaces the default drawable; both go through the
            // same StatusBarUtils call.
            if (getStatusBarColor() != 0) {
                StatusBarUtils.setStatusBarBackground(this, getStatusBarColor());
            } else {
                StatusBarUtils.setStatusBarBackground(this, statusBarBackground);
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, after super.onResume has reported the page to analytics.
        if (isStatusBarEnabled() && (AppConfig.statusBarTintEnabled || AppUtils.isStatusBarTintSupported() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            StatusBarUtils.setStatusBarDarkMode(isStatusBarDark(), this);
            setContentFitsSystemWindows(shouldFitSystemWindows());
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setContentFitsSystemWindows(boolean flag) {
        // Any exception from the lookup is caught and discarded, so a failure here does not stop
        // onResume.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ViewGroup contentView = findViewById(android.R.id.content);
                if (contentView.getChildAt(0) != null) {
                    contentView.getChildAt(0).setFitsSystemWindows(flag);
                }
            }
        } catch (Exception e1) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String TAG = ste.getFileName() + ":" + ste.getLineNumber();
            e1.toString();
        }
    }
}
