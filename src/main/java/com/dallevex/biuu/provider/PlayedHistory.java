/*
 * Keeps a capped list of games the user has played, reading and writing the played history table
 * only through the provider's content URI. save refreshes the timestamp of a game already present.
 * For a new game, save first trims the table to the newest MAX_RECORDS rows and then inserts the
 * game. getAll returns the rows newest first as PlayedGame objects, decoding the URL and image
 * fields that save URL-encoded and parsing orientation and record time back from text. Lookups,
 * saves and trimming catch their own errors, report them through Analytics.onEventWithVersion and
 * return false or an empty result, while removeById, removeAll and clear let resolver errors reach
 * the caller.
 */
package com.dallevex.biuu.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UrlUtils;
import com.dallevex.biuu.report.Analytics;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "ConstantConditions"})
public class PlayedHistory {

    // The provider appends this same name to its base URI and registers it with its matcher, so
    // changing it changes the public URI.
    public static final String TABLE_NAME = "game_played_history";
    // The column is created as TEXT, so every selection on it compares the id as a string.
    public static final String COLUMN_GAME_ID = "game_id";
    public static final String COLUMN_GAME_NAME = "game_name";
    public static final String COLUMN_GAME_URL = "game_url";
    public static final String COLUMN_GAME_IMAGE = "game_image";
    public static final String COLUMN_SHORT_DESC = "short_desc";
    public static final String COLUMN_GAME_ORIENTATION = "game_orientation";
    public static final String COLUMN_RECORD_TIME = "record_time";


    private static final String COLUMN_ID = "_id";
    // trimOldRecords enforces this bound before each new insert; refreshing an existing game never
    // trims.
    private static final int MAX_RECORDS = 500;

    // The schema includes short_desc, so a table created by this statement already matches version
    // 2 and the upgrade step finds the column present.
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_GAME_ID + " TEXT, "
            + COLUMN_GAME_NAME + " TEXT, "
            + COLUMN_GAME_URL + " TEXT, "
            + COLUMN_GAME_IMAGE + " TEXT, "
            + COLUMN_SHORT_DESC + " TEXT, "
            + COLUMN_GAME_ORIENTATION + " TEXT, "
            + COLUMN_RECORD_TIME + " TEXT)";

    private static final String ADD_SHORT_DESC_SQL = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + COLUMN_SHORT_DESC + " TEXT DEFAULT \"\"";



    public static void addShortDescColumn(Context context, SQLiteDatabase db) {
        // Checked on db itself: the provider cannot be queried while the helper is upgrading.
        if (!DatabaseHelper.hasColumn(db, TABLE_NAME, COLUMN_SHORT_DESC)) {
            // ALTER TABLE ADD COLUMN fails when the column already exists, so the check above lets
            // this step run on either schema without error.
            db.execSQL(ADD_SHORT_DESC_SQL);
        }
    }

    // The limit travels inside the sort order, which the provider places in the ORDER BY clause,
    // so at most one row comes back. Column names are present even when the table is empty. Any
    // failure gives false.
    private static boolean hasColumn(Context context, final String columnName) {
        boolean hasColumn = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BiuuProvider.PLAYED_HISTORY_URI,
                    null, null, null, COLUMN_ID + " ASC limit 1 offset 0");
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                hasColumn = true;
            }
        }  catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.onEventWithVersion(errorMsg, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasColumn;
    }

    public static List<PlayedGame> getAll(Context context) {
        // An empty list is returned when the table is empty or the query fails before any row is
        // read.
        List<PlayedGame> playedGames = new ArrayList<PlayedGame>(0);
        Cursor cursor = null;
        String[] projection = new String[]{
                COLUMN_GAME_ID,
                COLUMN_GAME_NAME,
                COLUMN_GAME_URL,
                COLUMN_GAME_IMAGE,
                COLUMN_GAME_ORIENTATION,
                COLUMN_RECORD_TIME,
                COLUMN_SHORT_DESC
        };
        // record_time holds epoch milliseconds as text, and sorting it descending puts the game
        // most recently played or refreshed first.
        String orderBy = COLUMN_RECORD_TIME + " DESC";
        try {
            cursor = context.getContentResolver().query(
                    BiuuProvider.PLAYED_HISTORY_URI, projection,
                    null, null,
                    orderBy
            );

            // getCount is checked first because the do-while reads a row before testing
            // moveToNext, and an empty cursor has no row to read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The list is replaced with one sized to the row count; if a later row throws, for
                // example while parsing, the rows already added are still returned.
                playedGames = new ArrayList<PlayedGame>(cursor.getCount());
                int gameIdIndex = cursor.getColumnIndex(COLUMN_GAME_ID);
                int gameNameIndex = cursor.getColumnIndex(COLUMN_GAME_NAME);
                int gameUrlIndex = cursor.getColumnIndex(COLUMN_GAME_URL);
                int gameImageIndex = cursor.getColumnIndex(COLUMN_GAME_IMAGE);
                int shortDescIndex = cursor.getColumnIndex(COLUMN_SHORT_DESC);
                int gameOrientationIndex = cursor.getColumnIndex(COLUMN_GAME_ORIENTATION);
                int recordTimeIndex = cursor.getColumnIndex(COLUMN_RECORD_TIME);
                do {
                    String encodedGameUrl = cursor.getString(gameUrlIndex);
                    String encodedGameImage = cursor.getString(gameImageIndex);
                    PlayedGame game = new PlayedGame();
                    game.gameId = cursor.getString(gameIdIndex);
                    game.gameName = cursor.getString(gameNameIndex);
                    // This reverses the urlEncode applied in save, so callers get back the URL
                    // they stored.
                    game.gameUrl = UrlUtils.urlDecode(encodedGameUrl);
                    game.gameImage = UrlUtils.urlDecode(encodedGameImage);
                    game.shortDesc = cursor.getString(shortDescIndex);
                    // Orientation and time are stored as text, so a row whose value is not a
                    // number throws here and ends the loop.
                    game.gameOrientation = Integer.parseInt(cursor.getString(gameOrientationIndex));
                    game.recordTime = Long.parseLong(cursor.getString(recordTimeIndex));
                    playedGames.add(game);
                } while (cursor.moveToNext());
            }
        }  catch (Exception e) {
            LogUtils.e(e);
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.onEventWithVersion(errorMsg, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playedGames;
    }

    public static boolean save(Context context, PlayedGame game) {
        // A game without an id is refused, because exists, refreshRecordTime and removeById all
        // select rows by that id.
        if (game == null || TextUtils.isEmpty(game.gameId)) {
            return false;
        }
        boolean result = false;
        // A known id stays a single row whose timestamp moves forward, so playing a game again
        // moves it to the top of getAll without adding a duplicate.
        if (exists(context, game.gameId)) {
            result = refreshRecordTime(context, game.gameId);
        } else {
            try {
                final ContentResolver contentResolver = context.getContentResolver();
                // Trimming runs before the insert, so the count it checks does not include the
                // game being added.
                trimOldRecords(contentResolver);
                ContentValues values = new ContentValues();
                values.put(COLUMN_GAME_ID, game.gameId);
                values.put(COLUMN_GAME_NAME, game.gameName);
                values.put(COLUMN_GAME_URL, UrlUtils.urlEncode(game.gameUrl));
                values.put(COLUMN_GAME_IMAGE, UrlUtils.urlEncode(game.gameImage));
                values.put(COLUMN_SHORT_DESC, game.shortDesc);
                // The value is stored as text to match the TEXT column, and getAll parses it back
                // with Integer.parseInt.
                values.put(COLUMN_GAME_ORIENTATION, String.valueOf(game.gameOrientation));
                values.put(COLUMN_RECORD_TIME, String.valueOf(System.currentTimeMillis()));

                // The provider returns null unless the insert produced a positive row id, so true
                // means a row was written.
                result = contentResolver.insert(BiuuProvider.PLAYED_HISTORY_URI, values) != null;
            } catch (Exception e) {
                LogUtils.e(e);
                StackTraceElement error = new Throwable().getStackTrace()[0];
                String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
                Analytics.onEventWithVersion(errorMsg, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
            }
        }
        return result;
    }

    // Returns false both when no row matches and when the query fails.
    public static boolean exists(Context context, String gameId) {
        boolean isExists = false;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{COLUMN_GAME_ID};
            String selection = COLUMN_GAME_ID + "=?";
            cursor = context.getContentResolver().query(BiuuProvider.PLAYED_HISTORY_URI,
                    projection, selection, new String[]{gameId}, null);
            if (cursor != null) {
                isExists = cursor.getCount() > 0;
            }
        }  catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.onEventWithVersion(errorMsg, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }

    public static boolean removeById(Context context, String gameId) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = COLUMN_GAME_ID + "=?";
        // Deletes every row with this id and reports whether at least one was removed.
        return contentResolver.delete(BiuuProvider.PLAYED_HISTORY_URI, selection, new String[]{gameId}) > 0;
    }

    public static boolean refreshRecordTime(Context context, String gameId) {
        boolean result = false;
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Every row matching gameId gets the same new time; false means no row matched or the
            // update failed.
            values.put(COLUMN_RECORD_TIME, String.valueOf(System.currentTimeMillis()));
            String selection = COLUMN_GAME_ID + "= ?";
            result = contentResolver.update(BiuuProvider.PLAYED_HISTORY_URI, values, selection,
                    new String[]{gameId}) > 0;
        }  catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.onEventWithVersion(errorMsg, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
        }
        return result;
    }

    public static void removeAll(Context context, List<PlayedGame> records) {
        // Each record is deleted by its own resolver call, so observers are notified once per
        // record.
        for (PlayedGame r : records) {
            removeById(context, r.gameId);
        }
    }

    public static boolean clear(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null selection removes every row; the result is false when the table was already
        // empty.
        return contentResolver.delete(BiuuProvider.PLAYED_HISTORY_URI, null, null) > 0;
    }

    // Deletes every record beyond the newest MAX_RECORDS.
    private static void trimOldRecords(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{COLUMN_GAME_ID};
            // The cursor is sorted newest first, so the rows past position MAX_RECORDS are the
            // oldest ones.
            String orderBy = COLUMN_RECORD_TIME + " DESC";
            cursor = contentResolver.query(BiuuProvider.PLAYED_HISTORY_URI,
                    projection, null, null, orderBy);

            if (cursor != null) {
                int count = cursor.getCount();
                // For example, with 503 rows, positions 501 to 503 are collected and deleted,
                // leaving 500 rows before the new insert.
                if (count > 0 && count > MAX_RECORDS) {
                    cursor.moveToFirst();
                    List<String> oldIds = new ArrayList<String>(count - MAX_RECORDS);
                    int index = 0;
                    int idIndex = cursor.getColumnIndex(COLUMN_GAME_ID);
                    do {
                        // index counts rows from 1, so index > MAX_RECORDS selects exactly count
                        // minus MAX_RECORDS rows.
                        index++;
                        if (index > MAX_RECORDS) {
                            // game_id is read as the text it was stored as, so the delete below
                            // matches that row whatever the id looks like.
                            oldIds.add(cursor.getString(idIndex));
                        }
                    } while (cursor.moveToNext());

                    String selection;
                    int size = oldIds.size();
                    for (int i = 0; i < size; i++) {
                        selection = COLUMN_GAME_ID + "=?";
                        // Deletion is by game_id, so every row sharing a collected id is removed,
                        // not only the row past the limit.
                        contentResolver.delete(BiuuProvider.PLAYED_HISTORY_URI, selection, new String[]{oldIds.get(i)});
                    }
                }
            }
        }  catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.onEventWithVersion(errorMsg, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Holds one history row: gameUrl and gameImage hold decoded values, and recordTime holds epoch
    // milliseconds.
    public static class PlayedGame {
        public String gameId;
        public String gameName;
        public String gameUrl;
        public String gameImage;
        public String shortDesc;
        public int gameOrientation;
        public long recordTime;

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on gameId, so List.contains and List.remove find a game by its
            // id alone.
            return obj != null && obj instanceof PlayedGame && ((PlayedGame)obj).gameId.equals(this.gameId);
        }
    }
}
