package com.dallevex.biuu.user;

import rx.functions.Action1;

final class ValidationPhoneNumberSubscriber implements Action1 {
    private final ValidationPhoneActivity activity;

    private ValidationPhoneNumberSubscriber(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(ValidationPhoneActivity activity) {
        return new ValidationPhoneNumberSubscriber(activity);
    }

    @Override
    public void call(Object tick) {
        activity.onCountDownTick((Long) tick);
    }
}
