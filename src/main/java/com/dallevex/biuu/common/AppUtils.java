/*
 * Application-wide helpers that read the static Application stored by init, so calling most of
 * them earlier throws a NullPointerException. They cover the process check, manifest channel,
 * device id, display metrics, the saved host list, date text, storage paths, bitmap saving and
 * JPEG size reduction, mapping content URIs to file paths, and opening a market page.
 */
package com.dallevex.biuu.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.dallevex.biuu.report.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Application-wide helpers. init must run first (MyApplication.onCreate).
 */
public class AppUtils {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    private static final String ONLINE_WHITE_HOSTS = "online_white_hosts";
    private static final Random RANDOM = new Random();
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getAppContext() {
        return application;
    }

    /**
     * The main process is the one named exactly after the package; the entry for the current pid
     * is found and its name compared.
     */
    public static boolean isMainProcess() {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // With no process list the process is taken to be the main one, as it also is when the pid
        // is not listed.
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return application.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /** The channel from the manifest meta-data; never null. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the meta-data key is absent or the package lookup fails.
        return "";
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes an empty string.
        return id == null ? "" : id;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks the platform dimension up by name; an id of 0 means it does not exist and gives a
        // height of 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isStatusBarTintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        // For example 8 dp at density 2.0 gives 16 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The hosts WorkService saved from the online config (a comma list); empty allows all. */
    public static List<String> getAllowedDomains() {
        List<String> hosts = new ArrayList<>();
        String value = ConfigStore.get(ONLINE_WHITE_HOSTS);
        if (!TextUtils.isEmpty(value)) {
            // Entries are trimmed and blank ones dropped: "x, ,y" gives [x, y]; an unset key gives
            // an empty list.
            for (String host : value.split(",")) {
                if (!TextUtils.isEmpty(host.trim())) {
                    hosts.add(host.trim());
                }
            }
        }
        return hosts;
    }

    public static String formatDate(long time) {
        return DeviceInfo.formatDate(time, "yyyy-MM-dd");
    }

    public static String formatTime(long time) {
        return DeviceInfo.formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /** A directory for the app's files, ending with a separator. */
    public static String getStorageDir() {
        File dir = application.getExternalFilesDir(null);
        // The external directory is null when shared storage is not mounted, so internal storage
        // is used instead.
        if (dir == null) {
            dir = application.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates missing parent directories; PNG is lossless, so the quality of 100 has no
        // effect. Returns false when the file cannot be written, and the stream is closed either
        // way.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** JPEG bytes of the bitmap, lowering the quality until they fit in maxKb. */
    public static byte[] compressBitmap(Bitmap bitmap, float maxKb, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Tries quality 100, 90 and so on down to 10, at most ten rounds. With maxKb 50 and sizes
        // of 120, 80 and 45 KB it stops at quality 80; if even quality 10 is too big, those bytes
        // are returned anyway.
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() / 1024f > maxKb && quality > 0);
        if (recycle) {
            // Recycled only after the last compression; with recycle true the caller must not use
            // the bitmap afterwards.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The bitmap scaled down until its JPEG is at most maxKb. */
    public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
        Bitmap result = bitmap;
        // Each round runs the full quality search and, if the result is still too big, halves both
        // sides, so 800x600 becomes 400x300; the height stays at least 1 and the loop stops at
        // width 1. An image that already fits comes back as the same object.
        while (compressBitmap(result, maxKb, false).length / 1024f > maxKb && result.getWidth() > 1) {
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, Math.max(1, result.getHeight() / 2), true);
        }
        return result;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries the path; other schemes are looked up in the _data
            // column.
            return uri.getPath();
        }
        return queryDataColumn(context, uri, null, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromUriKitKat(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Most document ids have a type:id form; the storage and media branches use the two
            // parts.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Primary storage documents map to a path under the external storage root.
                return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // The type picks the image or video collection and anything else falls to audio;
                // the id is matched against _id.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Non-document URIs and unmatched authorities take the plain lookup.
        return getPathFromUri(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        // Returns the first row's path; a null cursor, no rows or a RuntimeException from the
        // provider all give null, and the cursor is closed in every case.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void sleep(long millis) {
        SystemClock.sleep(millis);
    }

    public static int randomInt(int bound) {
        // bound must be positive, as Random.nextInt requires; the result lies from 0 to bound - 1.
        return RANDOM.nextInt(bound);
    }

    /** MIUI, whose launcher takes shortcuts. */
    public static boolean isSpecialRom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Opens the app's page in a market app; false when no market app is installed. */
    public static boolean openMarketPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids ActivityNotFoundException; NEW_TASK allows a
        // non-activity context.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
