package com.dallevex.biuu.user;

final class ValidationPhoneNumberSubscriber implements b.d.c {
    private final ValidationPhoneActivity activity;

    private ValidationPhoneNumberSubscriber(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    public static b.d.c create(ValidationPhoneActivity activity) {
        return new ValidationPhoneNumberSubscriber(activity);
    }

    @Override
    public void call(Object tick) {
        activity.onCountDownTick((Long) tick);
    }
}
