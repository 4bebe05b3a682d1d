package com.dallevex.biuu.rx;

/**
 * Stateless shared instance; the item must be a Throwable or the cast throws.
 */
final class ThrowableLogAction implements rx.functions.Action1 {

    private static final ThrowableLogAction instance = new ThrowableLogAction();

    private ThrowableLogAction() {
    }

    public static ThrowableLogAction getInstance() {
        return instance;
    }

    @Override
    public void call(Object throwable) {
        com.apkfuns.logutils.LogUtils.e((Throwable) throwable);
    }
}
