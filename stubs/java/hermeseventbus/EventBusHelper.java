// Stand-in for HermesEventBus's static helper (not served): see HermesEventBus.
package hermeseventbus;

import android.content.Context;

public final class EventBusHelper {
    public static void init(Context context) {
        HermesEventBus.getDefault().init(context);
    }

    /** Skips an object already registered: BaseActivity registers every activity. */
    public static void register(Object subscriber) {
        HermesEventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        HermesEventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        HermesEventBus.getDefault().post(event);
    }
}
