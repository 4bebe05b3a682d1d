/*
 * Stateless singleton error handler that logs each received Throwable through LogUtils.e;
 * RxUtils.scheduleOn passes it as the error callback.
 */
package com.dallevex.biuu.rx;

import com.apkfuns.logutils.LogUtils;

import rx.functions.Action1;

final class ThrowableLogAction implements Action1 {

    private static final ThrowableLogAction instance = new ThrowableLogAction();

    private ThrowableLogAction() {
    }

    public static ThrowableLogAction getInstance() {
        return instance;
    }

    @Override
    public void call(Object throwable) {
        LogUtils.e((Throwable) throwable);
    }
}
