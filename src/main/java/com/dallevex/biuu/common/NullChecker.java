/*
 * A single hook that records an unexpected null in the error log and returns.
 */
package com.dallevex.biuu.common;

import com.apkfuns.logutils.LogUtils;

/**
 * Called where the code met a null it can only skip; it only logs.
 */
public class NullChecker {
    public static void onNull() {
        LogUtils.e("unexpected null");
    }
}
