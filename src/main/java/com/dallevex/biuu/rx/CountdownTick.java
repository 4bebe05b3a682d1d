/*
 * Per-tick action for CountdownSubscribe: each interval tick emits the current counter, advances
 * it, and once the counter reaches the end stops the interval and finishes the stream. Counter and
 * subscription are one-element arrays shared with the subscribe call.
 */
package com.dallevex.biuu.rx;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

final class CountdownTick implements Action1 {

    private final Subscriber<? super Number> subscriber;
    private final float[] values;
    private final int max;
    private final Subscription[] subscriptions;

    private CountdownTick(Subscriber<? super Number> subscriber, float[] values, int max,
                          Subscription[] subscriptions) {
        this.subscriber = subscriber;
        this.values = values;
        this.max = max;
        this.subscriptions = subscriptions;
    }

    public static Action1 create(Subscriber<? super Number> subscriber, float[] values,
                           int max, Subscription[] subscriptions) {
        return new CountdownTick(subscriber, values, max, subscriptions);
    }

    @Override
    public void call(Object tick) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext((int) values[0]);
            values[0] += 1.0f;

            // With start 0 and end 3 the values are 0, 1, 2, then 3 from this branch, then
            // completion.
            if (values[0] >= max) {
                RxUtils.unsubscribe(subscriptions[0]);
                subscriber.onNext(max);
                subscriber.onCompleted();
            }
        }
    }
}
