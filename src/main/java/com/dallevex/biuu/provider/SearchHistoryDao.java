/*
 * Stores recent search strings as rows behind BiuuProvider.SEARCH_HISTORY_URI, going through a
 * ContentResolver instead of opening the database itself. Strings are URL-encoded on the way in
 * and decoded in getSearchHistory, so every where clause on the search column must compare against
 * the encoded form, as updateHistory and deleteHistory do. addHistory inserts with the current
 * time and then calls trimHistory, which keeps the 50 newest rows by time. Failures in read, add,
 * update and trim are caught and passed to Analytics.doNothing, leaving the default return value;
 * deleteHistory and clearHistory have no catch, so their exceptions reach the caller.
 */
package com.dallevex.biuu.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dallevex.biuu.common.UrlUtils;
import com.dallevex.biuu.report.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite表设计说明
 *
 * 表名：game_search_history
 */
public class SearchHistoryDao {
    // 表名
    public static final String TABLE_NAME = "game_search_history";
    // 字段名
    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_GAME_ID = "game_id";
    /**
     * Holds the URL-encoded form of the search text.
     */
    public static final String COLUMN_SEARCH_STRING = "game_search_string";
    public static final String COLUMN_GAME_URL = "game_url";
    /**
     * Holds System.currentTimeMillis() written as a decimal string; getSearchHistory parses it
     * back with Long.parseLong.
     */
    public static final String COLUMN_SEARCH_TIME = "game_search_time";
    // 建表SQL
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_GAME_ID
            + " INTEGER, "
            + COLUMN_SEARCH_STRING
            + " TEXT, "
            + COLUMN_GAME_URL
            + " TEXT, "
            + COLUMN_SEARCH_TIME
            + " TEXT)";
    // 最多保留50条搜索历史记录
    private static final int MAX_HISTORY_COUNT = 50;

    /**
     * Returns items newest first, each with only searchString and searchTime set; gameId and
     * gameUrl stay at their defaults.
     */
    public static List<SearchHistoryItem> getSearchHistory(Context context) {
        Cursor cursor = null;
        // Stays this empty list when the cursor is null or has no rows, so callers never receive
        // null.
        List<SearchHistoryItem> historyList = new ArrayList<SearchHistoryItem>(0);
        try {
            String[] columns = new String[]{COLUMN_SEARCH_STRING, COLUMN_SEARCH_TIME};
            ContentResolver resolver = context.getContentResolver();
            // 按照搜索时间降序排列
            cursor = resolver.query(BiuuProvider.SEARCH_HISTORY_URI, columns, null, null, COLUMN_SEARCH_TIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Replaced by a list sized to the row count; if parsing fails part-way, the items
                // already read are still returned because the exception is caught below.
                historyList = new ArrayList<SearchHistoryItem>(cursor.getCount());
                final int searchStringColumnIdx = cursor.getColumnIndex(COLUMN_SEARCH_STRING);
                final int searchTimeColumnIdx = cursor.getColumnIndex(COLUMN_SEARCH_TIME);
                do {
                    String searchString = UrlUtils.urlDecode(cursor.getString(searchStringColumnIdx));
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.searchString = searchString;
                    // A stored time that is null or not a number throws here and ends the loop.
                    item.searchTime = Long.parseLong(cursor.getString(searchTimeColumnIdx));
                    historyList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Element 0 of a fresh Throwable is this catch line in this method, not the place
            // where the exception was thrown.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.doNothing(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return historyList;
    }

    /**
     * Always inserts a new row, even when the same string is already stored, and uses the current
     * time instead of the item's searchTime. Returns true only when the insert produced a row URI.
     */
    public static boolean addHistory(Context context, SearchHistoryItem item) {
        boolean result = false;
        // Null items and null or empty strings return false before any provider call.
        if (item != null && !TextUtils.isEmpty(item.searchString)) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(COLUMN_SEARCH_STRING, UrlUtils.urlEncode(item.searchString));
                values.put(COLUMN_SEARCH_TIME, String.valueOf(System.currentTimeMillis()));
                Uri uri = resolver.insert(BiuuProvider.SEARCH_HISTORY_URI, values);
                // 然后清理一下历史记录，不要超过50条
                trimHistory(resolver);
                if (uri != null) {
                    result = true;
                }
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.doNothing(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            }
        }
        return result;
    }

    /**
     * Sets the time of every row whose encoded string matches, so an existing search can be moved
     * to the top without adding a duplicate; returns false when no row matched.
     */
    public static boolean updateHistory(Context context, SearchHistoryItem item) {
        boolean result = false;
        if (item != null && !TextUtils.isEmpty(item.searchString)) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                // Encoded once and used both as the new value and as the match argument, so the
                // stored text is unchanged.
                String encodeString = UrlUtils.urlEncode(item.searchString);
                values.put(COLUMN_SEARCH_STRING, encodeString);
                values.put(COLUMN_SEARCH_TIME, String.valueOf(item.searchTime));
                String whereClause = COLUMN_SEARCH_STRING + "=?";
                int count = resolver.update(BiuuProvider.SEARCH_HISTORY_URI, values, whereClause, new String[]{encodeString});
                if (count > 0) {
                    result = true;
                }
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.doNothing(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            }
        }
        return result;
    }

    /**
     * Removes every row with that string, duplicates included, and returns true if at least one
     * was deleted.
     */
    public static boolean deleteHistory(Context context, String searchString) {
        ContentResolver resolver = context.getContentResolver();
        // Encoded the same way addHistory stores it; comparing the raw text could miss rows whose
        // text contains characters the encoding changes.
        String encodeString = UrlUtils.urlEncode(searchString);
        String whereClause = COLUMN_SEARCH_STRING + "=?";
        int deleteCount = resolver.delete(BiuuProvider.SEARCH_HISTORY_URI, whereClause, new String[]{encodeString});
        return deleteCount > 0;
    }

    public static boolean clearHistory(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection deletes all rows; returns false when the table was already empty.
        int deleteCount = resolver.delete(BiuuProvider.SEARCH_HISTORY_URI, null, null);
        return deleteCount > 0;
    }

    /* 清理搜索历史记录条数，不要超过50条 */
    private static void trimHistory(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            String[] columns = new String[]{COLUMN_ID};
            // Newest first, so rows past the first 50 positions are the oldest ones.
            cursor = resolver.query(BiuuProvider.SEARCH_HISTORY_URI, columns, null, null, COLUMN_SEARCH_TIME + " DESC");
            if (cursor == null) {
                return;
            }
            int count = cursor.getCount();
            // With 53 rows, positions 51 to 53 are collected, so 3 row ids are queued for removal.
            if (count > 0 && count > MAX_HISTORY_COUNT) {
                List<String> removeList = new ArrayList<String>(count - MAX_HISTORY_COUNT);
                cursor.moveToFirst();
                final int idColumnIdx = cursor.getColumnIndex(COLUMN_ID);
                int itemPosition = 0;
                do {
                    // Pre-increment makes positions 1-based: the 50th row is kept and the 51st is
                    // the first collected.
                    if (++itemPosition > MAX_HISTORY_COUNT) {
                        removeList.add(cursor.getString(idColumnIdx));
                    }
                } while (cursor.moveToNext());
                // Each delete matches by row id, so a newer row with the same string stays.
                for (String id : removeList) {
                    String whereClause = COLUMN_ID + "=?";
                    resolver.delete(BiuuProvider.SEARCH_HISTORY_URI, whereClause, new String[]{id});
                }
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.doNothing(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 搜索历史记录数据库表的一项记录
     */
    public static class SearchHistoryItem {
        public String searchString;
        public long searchTime;
        public int gameId;
        public String gameUrl;
        public SearchHistoryItem() {
        }
        public SearchHistoryItem(String searchString) {
            this.searchString = searchString;
        }
        /**
         * Matches on searchString alone, ignoring time, game id and URL, so list operations such
         * as contains or remove treat two searches with the same text as one. Returns false
         * whenever the other item's string is null or empty.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != null && (o instanceof SearchHistoryItem)) {
                SearchHistoryItem item = (SearchHistoryItem) o;
                if (!TextUtils.isEmpty(item.searchString) && item.searchString.equals(searchString)) {
                    result = true;
                }
            }
            return result;
        }
    }
}
