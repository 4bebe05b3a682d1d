package com.dallevex.biuu.bugly;

/**
 * Posted when the app must close every screen (BuglyHelper, after a patch is applied).
 */
public class AppForceQuitMessageBus {
}
