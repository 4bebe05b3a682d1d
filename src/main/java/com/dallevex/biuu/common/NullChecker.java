package com.dallevex.biuu.common;

import com.logger.core.Logger;

/**
 * Called where the code met a null it can only skip; it only logs.
 */
public class NullChecker {
    public static void onNull() {
        Logger.e("unexpected null");
    }
}
