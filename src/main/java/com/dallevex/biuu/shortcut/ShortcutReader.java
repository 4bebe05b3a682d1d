/*
 * Reads the home-screen app's favorites table through its content provider and collects the game
 * ids embedded in shortcut intents. buildFavoritesUri chooses the authority in this order: the
 * cached READ_SETTINGS lookup from LauncherUtils, then a lookup by the home package's own
 * permission name, then a fixed launcher authority picked by API level. loadGameIds queries only
 * the intent column and extracts the value that follows KEY_GAME_ID_SHORTCUT in each row.
 */
package com.dallevex.biuu.shortcut;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Load game ids from the launcher database.
 */
public class ShortcutReader {

    private static final String TITLE_KEY = "title";
    private static final String INTENT_KEY = "intent";

    /**
     * Load game ids from launcher.
     *
     * @param context A valid context
     * @return Game ids.
     */
    public static List<String> loadGameIds(Context context) {
        Cursor cursor = null;
        // Any failure or empty table leaves this empty list, so the method never returns null.
        List<String> gameIdList = new ArrayList<>(0);
        try {
            cursor = context.getContentResolver().query(
                    buildFavoritesUri(context), new String[]{INTENT_KEY}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int intentIndex = cursor.getColumnIndex(INTENT_KEY);
                do {
                    String intent = cursor.getString(intentIndex);
                    // In a do-while, continue still evaluates moveToNext, so a row without the key
                    // is skipped instead of ending the loop.
                    if (TextUtils.isEmpty(intent) || !intent.contains(ShortcutHelper.KEY_GAME_ID_SHORTCUT)) {
                        continue;
                    }
                    // Works on the intent's URI string form, where extras appear as S.key=value.
                    // For example, in ...;S.biuu_gameId_shortcut=42;end the text between the =
                    // after the key and the next ; is 42.
                    int startIndex = intent.indexOf(ShortcutHelper.KEY_GAME_ID_SHORTCUT);
                    int beginIndex = intent.indexOf("=", startIndex) + 1;
                    int endIndex = intent.indexOf(";", startIndex);
                    String gameId = intent.substring(beginIndex, endIndex);
                    if (!TextUtils.isEmpty(gameId)) {
                        gameIdList.add(gameId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement st = new Throwable().getStackTrace()[0];
            String stackAtLineNumber = st.getFileName() + ":" + st.getLineNumber();
            e.toString();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gameIdList;
    }

    private static Uri buildFavoritesUri(Context context) {
        StringBuilder sb = new StringBuilder();
        String authority = LauncherUtils.getLauncherAuthority(context);
        // An empty or whitespace-only value counts as not found. The second lookup uses a
        // permission named after the home package.
        if (authority == null || authority.trim().equals("")) {
            authority = LauncherUtils.findAuthorityForPermission(context,
                    LauncherUtils.getHomePackage(context) + ".permission.READ_SETTINGS");
        }
        sb.append("content://");
        if (TextUtils.isEmpty(authority)) {
            // With no authority found, a fixed default is chosen by API level, split at FROYO and
            // at KITKAT.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                sb.append("com.android.launcher.settings");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sb.append("com.android.launcher2.settings");
            } else {
                sb.append("com.android.launcher3.settings");
            }
        } else {
            sb.append(authority);
        }
        sb.append("/favorites?notify=true");
        return Uri.parse(sb.toString());
    }

}
