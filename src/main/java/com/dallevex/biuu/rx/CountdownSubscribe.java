/*
 * OnSubscribe that emits the integers from start up to end, spread over a total duration given in
 * milliseconds. Each subscription gets its own counter and subscription slot in one-element
 * arrays, shared with a CountdownTick driven by Observable.interval.
 */
package com.dallevex.biuu.rx;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import java.util.concurrent.TimeUnit;

final class CountdownSubscribe implements Observable.OnSubscribe {
    private final int start, end;
    private final long interval;

    private CountdownSubscribe(int start, int end, long interval) {
        this.start = start;
        this.end = end;
        this.interval = interval;
    }

    public static Observable.OnSubscribe create(int start, int end, long interval) {
        return new CountdownSubscribe(start, end, interval);
    }

    @Override
    public void call(Object o) {
        final Subscriber<? super Number> subscriber = (Subscriber<? super Number>) o;

        // Empty or reversed ranges, such as start 5 and end 5, end in onError without any value.
        if (start >= end) {
            subscriber.onError(new Throwable("Parameters error."));
        } else {
            final float[] value = {start};
            // The total duration is spread evenly over every step of the range.
            final long duration = interval / (end - start);
            final Subscription[] subscriptionRef = {null};

            // Example: start 0, end 10, interval 1000 gives a 100 ms step, sent as 100000
            // microseconds; integer division rounds down, so 1000 over 3 steps gives 333.
            subscriptionRef[0] = Observable.interval(duration * 1000L, TimeUnit.MICROSECONDS).onBackpressureDrop()
                    .subscribe(CountdownTick.create(subscriber, value, end, subscriptionRef));
            // Tied to the subscriber, so leaving the countdown early stops the interval too.
            subscriber.add(subscriptionRef[0]);
        }
    }
}
