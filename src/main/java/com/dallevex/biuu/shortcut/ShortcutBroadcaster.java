package com.dallevex.biuu.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Responsable to install/uninstall shortcuts.
 */
public class ShortcutBroadcaster {

    private static final String INSTALL_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String UNINSTALL_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Install Shortcut from Launcher
     *
     * @param context A valid context
     * @param intent The shortcut intent being send to the broadcast
     * @param gameName The shortcut name
     * @param duplicate Shortcut can be duplicated
     * @param icon The shortcut icon
     */
    public static void sendInstallBroadcast(Context context, Intent intent, String gameName, boolean duplicate, Bitmap icon) {
        Intent shortIntent = new Intent(INSTALL_ACTION);
        shortIntent.putExtra("duplicate", duplicate);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameName);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // "duplicate" false asks the launcher not to add a second shortcut with the same name and
        // intent.
        context.sendBroadcast(shortIntent);
    }

    /**
     * Uninstall Shortcut from Launcher
     *
     * @param context A valid context
     * @param intent The shortcut intent being send to the broadcast
     * @param gameName The shortcut name
     */
    public static void sendUninstallBroadcast(Context context, Intent intent, String gameName) {
        // The name and intent must equal those used at install, since the launcher matches on them
        // to find the shortcut to remove.
        Intent shortIntent = new Intent(UNINSTALL_ACTION);
        shortIntent.putExtra("duplicate", false);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameName);
        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortIntent);
    }
}
