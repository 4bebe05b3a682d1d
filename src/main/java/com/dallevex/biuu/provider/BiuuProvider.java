/*
 * Exposes three local SQLite tables through one content provider. Each operation resolves its URI
 * to a table name and passes the call to a DatabaseHelper shared by the whole process. A URI is
 * the base content URI plus a bare table name: uriMatcher turns it into a code, and each switch
 * turns the code back into that table. An unmatched code goes to AppInitHelper.onUnmatchedUri and
 * leaves the table null, so the operation does nothing and returns null or 0. Writes on a matched
 * table notify observers of the request URI, and every method reads the static helper that
 * onCreate sets up.
 */
package com.dallevex.biuu.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dallevex.biuu.common.AppInitHelper;

/**
 * Content provider for the local setting, search history and played history tables.
 */
public class BiuuProvider extends ContentProvider {
    /**
     * Match codes returned by uriMatcher; each switch below maps every code to the same single
     * table.
     */
    private static final int CODE_SETTING = 1;
    private static final int CODE_SEARCH_HISTORY = 2;
    private static final int CODE_PLAYED_HISTORY = 3;


    private static final String AUTHORITY = "com.dallevex.biuu";
    /**
     * The trailing slash lets each public URI be built by appending a bare table name.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/");

    public static final Uri SETTING_URI =
            Uri.parse(BASE_URI.toString() + TextSizeDao.TABLE_NAME);

    public static final Uri SEARCH_HISTORY_URI =
            Uri.parse(BASE_URI.toString() + SearchHistoryDao.TABLE_NAME);

    public static final Uri PLAYED_HISTORY_URI =
            Uri.parse(BASE_URI.toString() + PlayedHistory.TABLE_NAME);


    /**
     * NO_MATCH is the code returned for any URI not registered below, and the switches send it to
     * their default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are bare table names, so a URI with an id appended, such as the one insert
        // returns, matches none of them.
        uriMatcher.addURI(AUTHORITY, TextSizeDao.TABLE_NAME, CODE_SETTING);
        uriMatcher.addURI(AUTHORITY, SearchHistoryDao.TABLE_NAME, CODE_SEARCH_HISTORY);
        uriMatcher.addURI(AUTHORITY, PlayedHistory.TABLE_NAME, CODE_PLAYED_HISTORY);

    }

    /**
     * Static, so every provider instance in the process shares one helper and its connection;
     * volatile makes a helper created on one thread visible to the others.
     */
    private static volatile DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The helper is created only once, and a later onCreate reuses it; the database file
        // itself is opened only on the first read or write.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getContext(), DatabaseHelper.DB_NAME, DatabaseHelper.DB_VERSION);
        }
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String where,
                        final String[] whereArgs, final String sortOrder) {
        Cursor cursor = null;
        String table = null;

        // A null or unregistered URI gives a null cursor instead of an exception.
        if (uri != null) {
            int uriCode = uriMatcher.match(uri);
            switch (uriCode) {
                case CODE_SEARCH_HISTORY:
                    table = SearchHistoryDao.TABLE_NAME;
                    break;
                case CODE_PLAYED_HISTORY:
                    table = PlayedHistory.TABLE_NAME;
                    break;
                case CODE_SETTING:
                    table = TextSizeDao.TABLE_NAME;
                    break;
                default:
                    AppInitHelper.onUnmatchedUri(uriCode);
                    break;
            }
            if (!TextUtils.isEmpty(table)) {
                // groupBy, having and limit are always null here, so a caller that needs a limit
                // appends it to sortOrder, which becomes the ORDER BY text.
                cursor = dbHelper.query(table, projection, where, whereArgs, null, null, sortOrder, null);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Uri newUri = null;

        if (uri != null) {
            String table = null;
            int uriCode = uriMatcher.match(uri);
            switch (uriCode) {
                case CODE_SETTING:
                    table = TextSizeDao.TABLE_NAME;
                    break;
                case CODE_SEARCH_HISTORY:
                    table = SearchHistoryDao.TABLE_NAME;
                    break;
                case CODE_PLAYED_HISTORY:
                    table = PlayedHistory.TABLE_NAME;
                    break;
                default:
                    AppInitHelper.onUnmatchedUri(uriCode);
                    break;
            }
            if (!TextUtils.isEmpty(table)) {
                // The helper yields -1 when SQLite rejects the row and 0 when it catches an
                // exception, so only a positive id counts as success; for example, id 7 on the
                // played history URI returns that URI with "/7" appended.
                long id = dbHelper.insert(table, values);
                newUri = (id > 0) ? ContentUris.withAppendedId(uri, id) : null;

                // Observers are notified on the table URI after every attempt on a matched table,
                // including one that wrote nothing.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return newUri;
    }

    @Override
    public int delete(final Uri uri, final String where, final String[] whereArgs) {
        int count = 0;
        if (uri != null) {
            String table = null;
            int uriCode = uriMatcher.match(uri);
            switch (uriCode) {
                case CODE_SETTING:
                    table = TextSizeDao.TABLE_NAME;
                    break;
                case CODE_SEARCH_HISTORY:
                    table = SearchHistoryDao.TABLE_NAME;
                    break;
                case CODE_PLAYED_HISTORY:
                    table = PlayedHistory.TABLE_NAME;
                    break;
                default:
                    AppInitHelper.onUnmatchedUri(uriCode);
                    break;
            }

            if (!TextUtils.isEmpty(table)) {
                // A null where deletes every row; count is the number removed, or 0 when the
                // helper caught an error.
                count = dbHelper.delete(table, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String where,
                      final String[] whereArgs) {
        int count = 0;
        if (uri != null) {
            String table = null;
            int uriCode = uriMatcher.match(uri);
            switch (uriCode) {
                case CODE_SETTING:
                    table = TextSizeDao.TABLE_NAME;
                    break;
                case CODE_SEARCH_HISTORY:
                    table = SearchHistoryDao.TABLE_NAME;
                    break;
                case CODE_PLAYED_HISTORY:
                    table = PlayedHistory.TABLE_NAME;
                    break;
                default:
                    AppInitHelper.onUnmatchedUri(uriCode);
                    break;
            }

            if (!TextUtils.isEmpty(table)) {
                // Zero is returned both when no row matched and when the helper caught an error.
                count = dbHelper.update(table, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

}
