package com.dallevex.biuu.rx;

import b.g_2;
import b.j_2;
import b.o;

import java.util.concurrent.TimeUnit;

public class RxUtils {

    /**
     * Stops the receival of notifications for {@code subscription}.
     */
    public static void unsubscribe(o subscription) {
        // A null or already unsubscribed subscription is a no-op, so calling this twice is
        // harmless.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Indicates whether this {@code Subscription} is currently unsubscribed.
     */
    public static boolean isUnsubscribed(o subscription) {
        // Null counts as unsubscribed, so callers can treat "never created" and "ended" alike.
        return subscription == null || subscription.isUnsubscribed();
    }

    public static o scheduleOnIo(final Runnable action) {
        return scheduleOn(b.a.b.a_2.a(), action);
    }

    /**
     * The action itself is passed along and run by RunAction; any Throwable is handed to
     * ThrowableLogAction.
     */
    public static o scheduleOn(j_2 scheduler, final Runnable action) {
        return g_2.a(action)
                .a(scheduler)
                .b(RunAction.getInstance(), ThrowableLogAction.getInstance());
    }

    /**
     * Same as scheduleOn, but the caller's errorAction receives failures.
     */
    public static o scheduleOnWithError(j_2 scheduler, final Runnable action, b.d.c<Throwable> errorAction) {
        return g_2.a(action)
                .a(scheduler)
                .b(RunnableAction.getInstance(), errorAction);
    }

    public static g_2<Long> countdown(long number, TimeUnit unit) {
        return g_2.d(g_2.a(Long.valueOf(-1L)), g_2.a(number, unit));
    }

    /**
     * Emits start up to end inclusive, spreading durationTime over the steps; start >= end ends
     * with an error.
     */
    public static g_2<Integer> intervalRange(int start, int end, long durationTime) {
        return g_2.a(CountdownSubscribe.create(start, end, durationTime))
                .d(b.i.c.e());
    }
}
