/*
 * Sets up Bugly crash reporting with the given channel and debug flag, and turns a successful
 * patch into an app-wide AppForceQuitMessageBus event posted through EventBusHelper.
 */
package com.dallevex.biuu.bugly;

import android.app.Application;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;

import hermeseventbus.EventBusHelper;

/**
 * Crash reports, upgrades and Tinker patches through Bugly.
 */
public class BuglyHelper {
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    public static void init(Application app, boolean debug, String channel) {
        // Assigned before Bugly.init so the listener is already in place when the SDK reports any
        // patch progress.
        Beta.betaPatchListener = new PatchListener();
        BuglyStrategy strategy = new BuglyStrategy();
        // Every report carries the channel passed in.
        strategy.setAppChannel(channel);
        Bugly.init(app, BUGLY_APP_ID, debug, strategy);
    }

    /** Once a patch is applied, every screen closes so the next start runs the patched code. */
    static class PatchListener implements BetaPatchListener {
        @Override
        public void onApplySuccess(String msg) {
            EventBusHelper.post(new AppForceQuitMessageBus());
        }

        /**
         * This and the remaining callbacks are empty: receipt, download progress, failures and
         * rollback trigger no action.
         */
        @Override
        public void onPatchReceived(String patchFile) {
        }

        @Override
        public void onDownloadReceived(long savedLength, long totalLength) {
        }

        @Override
        public void onDownloadSuccess(String msg) {
        }

        @Override
        public void onDownloadFailure(String msg) {
        }

        @Override
        public void onApplyFailure(String msg) {
        }

        @Override
        public void onPatchRollback() {
        }
    }
}
