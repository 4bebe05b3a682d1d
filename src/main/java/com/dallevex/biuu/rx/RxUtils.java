/*
 * Static helpers over RxJava 1: null-tolerant subscription checks, running a Runnable on a chosen
 * scheduler through a one-item Observable, a tick stream and a counted range over time.
 */
package com.dallevex.biuu.rx;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxUtils {

    /**
     * Stops the receival of notifications for {@code subscription}.
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Indicates whether this {@code Subscription} is currently unsubscribed.
     */
    public static boolean isUnsubscribed(Subscription subscription) {
        return subscription == null || subscription.isUnsubscribed();
    }

    public static Subscription scheduleOnMainThread(final Runnable action) {
        return scheduleOn(AndroidSchedulers.mainThread(), action);
    }

    public static Subscription scheduleOn(Scheduler scheduler, final Runnable action) {
        // The Runnable is emitted once and runs on the scheduler via observeOn, with errors logged
        // by ThrowableLogAction; unsubscribing the result before delivery prevents the run.
        return Observable.just(action)
                .observeOn(scheduler)
                .subscribe(RunAction.getInstance(), ThrowableLogAction.getInstance());
    }

    public static Subscription scheduleOnWithError(Scheduler scheduler, final Runnable action, Action1<Throwable> errorAction) {
        return Observable.just(action)
                .observeOn(scheduler)
                .subscribe(RunnableAction.getInstance(), errorAction);
    }

    public static Observable<Long> countdown(long number, TimeUnit unit) {
        // Emits -1 at once, then 0, 1, 2 after each period, because concat subscribes to the
        // interval only after just completes; the first real tick comes one full period later.
        return Observable.concat(Observable.just(Long.valueOf(-1L)), Observable.interval(number, unit));
    }

    public static Observable<Integer> intervalRange(int start, int end, long durationTime) {
        // durationTime is the total time in milliseconds over the whole range; values come from
        // Observable.interval's default computation scheduler, not the main thread.
        return Observable.create(CountdownSubscribe.create(start, end, durationTime))
                .subscribeOn(Schedulers.io());
    }
}
