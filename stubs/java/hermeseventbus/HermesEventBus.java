// Stand-in for HermesEventBus (cross-process EventBus, not served): one process, handing on to
// greenrobot EventBus.
package hermeseventbus;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public final class HermesEventBus {
    private static final HermesEventBus DEFAULT = new HermesEventBus();

    public static HermesEventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Starts nothing; the library's init connects to its cross-process service, which one process
     * does not need.
     */
    public void init(Context context) {
    }

    /** Every activity runs in the main process here, so there is nothing to connect to. */
    public void connectApp(Context context, String packageName) {
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
