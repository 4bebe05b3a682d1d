/*
 * Shared, stateless Rx error action. It casts each value it receives to Throwable and passes it to
 * ValidationPhoneActivity.logCountDownError, so a value that is not a Throwable fails at the cast.
 */
package com.dallevex.biuu.user;

import rx.functions.Action1;

final class ValidationPhoneErrorSubscriber implements Action1 {
    private static final ValidationPhoneErrorSubscriber INSTANCE = new ValidationPhoneErrorSubscriber();

    private ValidationPhoneErrorSubscriber() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        ValidationPhoneActivity.logCountDownError((Throwable) throwable);
    }
}
