package com.dallevex.biuu.user;

final class ValidationPhoneErrorSubscriber implements b.d.c {
    private static final ValidationPhoneErrorSubscriber INSTANCE = new ValidationPhoneErrorSubscriber();

    private ValidationPhoneErrorSubscriber() {
    }

    public static b.d.c getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        ValidationPhoneActivity.handleError((Throwable) throwable);
    }
}
