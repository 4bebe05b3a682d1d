// Stand-in for the Hiido statistics SDK's timer (not served): calls back every interval on the
// given handler, counting from the start value.
package com.yy.hiidostatis.inner.util;

import android.os.Handler;

public class Counter {
    public interface Callback {
        void onCount(int count);
    }

    private final Handler handler;
    private final long interval;
    private final boolean repeat;
    private final int start;
    private int count;
    private Callback callback;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            count++;
            if (callback != null) {
                callback.onCount(count);
            }
            if (repeat) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public Counter(Handler handler, int start, long interval, boolean repeat) {
        this.handler = handler;
        this.start = start;
        this.interval = interval;
        this.repeat = repeat;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public long getInterval() {
        return interval;
    }

    public void start(long delay) {
        stop();
        count = start;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
