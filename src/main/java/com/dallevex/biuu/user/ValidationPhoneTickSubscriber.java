/*
 * A raw Action1 that forwards each countdown tick to the activity's onCountDownTick. The Object is
 * cast to Long, so it must subscribe to an Observable of Long values, or call throws
 * ClassCastException.
 */
package com.dallevex.biuu.user;

import rx.functions.Action1;

final class ValidationPhoneTickSubscriber implements Action1 {
    private final ValidationPhoneActivity activity;

    private ValidationPhoneTickSubscriber(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(ValidationPhoneActivity activity) {
        return new ValidationPhoneTickSubscriber(activity);
    }

    @Override
    public void call(Object tick) {
        activity.onCountDownTick((Long) tick);
    }
}
