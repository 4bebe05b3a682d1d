/*
 * Runnable that shows a text toast when run; UiHelper posts it to the main thread when called from
 * another thread.
 */
package com.dallevex.biuu.common;

final class ToastStringTask implements Runnable {
    private final String message;

    private ToastStringTask(String message) {
        this.message = message;
    }

    static Runnable create(String message) {
        return new ToastStringTask(message);
    }

    @Override
    public void run() {
        UiHelper.showToast(message);
    }
}
