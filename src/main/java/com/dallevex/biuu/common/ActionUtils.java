/*
 * Opens a mail app for feedback; init must run first.
 */
package com.dallevex.biuu.common;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's default outside action: feedback by mail.
 */
public class ActionUtils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void openDefault() {
        // A mailto SENDTO matches only mail apps; NEW_TASK allows starting from the Application
        // context.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no mail app can handle it, nothing happens instead of an exception.
        if (intent.resolveActivity(application.getPackageManager()) != null) {
            application.startActivity(intent);
        }
    }
}
