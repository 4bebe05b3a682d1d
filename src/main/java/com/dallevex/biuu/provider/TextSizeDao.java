/*
 * Reads and writes one text-size setting kept in row _id 1 of the setting table, accessed through
 * BiuuProvider.SETTING_URI. INSERT_DEFAULT_SQL seeds that row with medium (2); getTextSize falls
 * back to medium when the row is absent or the query fails, and setTextSize only updates the
 * existing row.
 */
package com.dallevex.biuu.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dallevex.biuu.report.Analytics;

/**
 * SQLite表设计说明
 *
 * 表名：setting
 */
public class TextSizeDao {
    // 表名
    public static final String TABLE_NAME = "setting";
    // 字段名
    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_TEXT_SIZE = "text_size";

    // 文字大小：1--小号，2--中号，3--大号
    public static final int TEXT_SIZE_SMALL = 1;
    public static final int TEXT_SIZE_MEDIUM = 2;
    public static final int TEXT_SIZE_LARGE = 3;

    // 建表SQL
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TEXT_SIZE
            + " INTEGER)";
    // 初始化字段值SQL， 1：文字大小，默认为中号
    public static final String INSERT_DEFAULT_SQL = "INSERT INTO "
            + TABLE_NAME
            + " VALUES (1, "
            + TEXT_SIZE_MEDIUM
            + ")";

    /* 获取文字大小类型，1--小号，2--中号，3--大号*/
    public static int getTextSize(Context context) {
        // Returned unchanged if the query throws, returns null or finds no row.
        int result = TEXT_SIZE_MEDIUM;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{COLUMN_TEXT_SIZE};
            // The selection is fixed to id 1, the row INSERT_DEFAULT_SQL creates; other rows are
            // never read.
            String selection = COLUMN_ID + "=1";
            cursor = context.getContentResolver().query(BiuuProvider.SETTING_URI, columns, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The stored value is returned as is, without checking that it lies in 1 to 3.
                result = cursor.getInt(cursor.getColumnIndex(COLUMN_TEXT_SIZE));
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.doNothing(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /* 设置文字大小类型，1--小号，2--中号，3--大号*/
    public static boolean setTextSize(Context context, int textSize) {
        boolean result = false;
        // Any value other than 1, 2 or 3 returns false without touching the provider.
        if (textSize == TEXT_SIZE_SMALL || textSize == TEXT_SIZE_MEDIUM || textSize == TEXT_SIZE_LARGE) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TEXT_SIZE, Integer.valueOf(textSize));
            int count = 0;
            try {
                // Updates only: if row 1 was never inserted, count stays 0 and the method returns
                // false instead of creating the row.
                count = context.getContentResolver().update(BiuuProvider.SETTING_URI, values, COLUMN_ID + "=1", null);
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.doNothing(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            }
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }
}
