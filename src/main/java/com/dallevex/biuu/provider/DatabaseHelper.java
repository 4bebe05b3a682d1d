/*
 * Creates, upgrades and wraps the app's local SQLite database. It gives the provider insert,
 * query, update, delete and replace calls that catch errors from the SQL call, report them through
 * Analytics.doNothing, and return a default value instead of throwing. onCreate builds the
 * setting, search history and played history tables and seeds one setting row. onUpgrade brings an
 * older schema forward by falling through version cases. The query method shares one
 * SQLiteQueryBuilder and is synchronized, while the write methods open the writable database on
 * demand; hasColumn lets an upgrade step test the schema on the database being upgraded.
 */
package com.dallevex.biuu.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.report.Analytics;

/**
 * 数据库辅助类
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "BiuuLocal.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database with its stored
     * version, so the switch there needs a case for each old version.
     */
    public static final int DB_VERSION = 2;

    /**
     * Kept so upgrade and downgrade code can reach context-level calls such as deleteDatabase and
     * pass the context to PlayedHistory.
     */
    private Context context;
    /**
     * One builder is shared by every query call on this helper, so query sets its table again
     * before each use, holding the helper's lock until the query has run.
     */
    private SQLiteQueryBuilder queryBuilder;

    public DatabaseHelper(Context context, String name, int version) {
        // The null factory selects the default cursor; no file is opened until getReadableDatabase
        // or getWritableDatabase is first called.
        super(context, name, null, version);
        this.context = context;
        queryBuilder = new SQLiteQueryBuilder();
    }

    /**
     * Runs only when the database file is new: it creates the three tables and seeds the single
     * setting row with _id 1 and text_size 2, a row that upgrades never add. The played history
     * table uses PlayedHistory's current schema, which already has short_desc, so a fresh install
     * needs no upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建设置表
        db.execSQL("CREATE TABLE IF NOT EXISTS setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER)");


        // 配置表
        db.execSQL("INSERT INTO setting VALUES (1, 2)");

        // 创建搜索历史表
        db.execSQL("CREATE TABLE IF NOT EXISTS game_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, game_search_string TEXT, game_url TEXT, game_search_time TEXT)");
        // 创建游戏历史表
        db.execSQL(PlayedHistory.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            context.deleteDatabase(DB_NAME);
        } else {
            // Case 1 has no break, so a version-1 database adds short_desc and then continues into
            // case 2; each step from the stored version up to the current one runs in order.
            switch (oldVersion) {
                case 1:
                    PlayedHistory.addShortDescColumn(context, db);

                case 2:
                    LogUtils.e("onUpgrade success !!!-----------------------------------------------------!!!");
                    break;

                default:
                    break;
            }
        }
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards the whole database file instead of migrating it, so all settings
        // and history rows are lost.
        context.deleteDatabase(DB_NAME);
    }


    public long insert(String tableName, ContentValues contentValues) {
        long id = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id or -1, while an exception leaves id at
            // 0, so callers treat any value below 1 as failure.
            id = db.insert(tableName, null, contentValues);
        } catch (Exception e) {
            // Frame 0 of a new Throwable is the current method, so errorMsg is the file name, a
            // colon and this line's number, which identifies the helper that failed.
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.doNothing(errorMsg, e.toString());
        }
        return id;
    }

    public synchronized Cursor query(String tableName, String[] columns, String where, String[] whereArgs,
                        String groupBy, String having, String orderBy, String limit) {
        // The database is opened before the try, so a failure to open reaches the caller instead
        // of giving a null cursor.
        SQLiteDatabase db = getReadableDatabase();
        queryBuilder.setTables(tableName);
        Cursor cursor = null;
        try {
            // The returned cursor stays open for the caller to close; null means the query threw.
            cursor = queryBuilder.query(db, columns, where, whereArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.doNothing(errorMsg, e.toString());
        }
        return cursor;
    }

    public int delete(String tableName, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            count = db.delete(tableName, where, whereArgs);
        } catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.doNothing(errorMsg, e.toString());
        }
        return count;
    }

    public int update(String tableName, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            count = db.update(tableName, values, where, whereArgs);
        } catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.doNothing(errorMsg, e.toString());
        }
        return count;
    }

    public long replace(String tableName, ContentValues contentValues) {
        long id = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // replace inserts the row, first removing any row it conflicts with on a unique key,
            // and returns the new row id or -1.
            id = db.replace(tableName, null, contentValues);
        } catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.doNothing(errorMsg, e.toString());
        }
        return id;
    }

    static boolean hasColumn(final SQLiteDatabase db, final String tableName, final String columnName) {
        Cursor cursor = null;
        boolean hasColumn = false;
        try {
            // LIMIT 0 returns no rows but still carries the table's column names, so the check
            // works on an empty table; a missing table throws, which gives false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                hasColumn = true;
            }
        } catch (Exception e) {
            StackTraceElement error = new Throwable().getStackTrace()[0];
            String errorMsg = new StringBuilder(error.getFileName()).append(":").append(error.getLineNumber()).toString();
            Analytics.doNothing(errorMsg, e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hasColumn;
    }

}
