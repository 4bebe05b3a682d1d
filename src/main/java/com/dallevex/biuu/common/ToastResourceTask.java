/*
 * Runnable that shows a string-resource toast when run; UiHelper posts it to the main thread when
 * called from another thread.
 */
package com.dallevex.biuu.common;

final class ToastResourceTask implements Runnable {
    private final int resId;

    private ToastResourceTask(int resId) {
        this.resId = resId;
    }

    static Runnable create(int resId) {
        return new ToastResourceTask(resId);
    }

    @Override
    public void run() {
        UiHelper.showShortToast(resId);
    }
}
