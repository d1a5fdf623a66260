/*
 * Persists string pairs in one SQLite table keyed by a primary key, through one shared instance
 * built on whatever ApplicationContext.appContext holds when getInstance runs. Every read and
 * write opens the database lazily through the helper and is synchronized on the instance.
 */
package com.calrono.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrono.www.context.ApplicationContext;

/**
 * Key/value table behind SharedPreferencesHelper, opened on ApplicationContext.appContext.
 */
public class FTDDBUtil {
    private static final String DB_NAME = "forads.db";
    private static final String TABLE_SP = "sp_data";
    private static FTDDBUtil instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private FTDDBUtil(Context context) {
        this.context = context;
        this.helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_SP + " (sp_key TEXT PRIMARY KEY, sp_value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Rebuilt when the app context changes, so the table always belongs to the current app.
     */
    public static synchronized FTDDBUtil getInstance() {
        // The check compares references, so any other context object replaces the instance and its
        // helper, even for the same app.
        if (instance == null || instance.context != ApplicationContext.appContext) {
            instance = new FTDDBUtil(ApplicationContext.appContext);
        }
        return instance;
    }

    public synchronized void insertSpData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("sp_key", key);
        values.put("sp_value", value);
        // CONFLICT_REPLACE on the primary key overwrites an existing row, so putting the same key
        // twice leaves only the second value.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_SP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteSpData(String key) {
        helper.getWritableDatabase().delete(TABLE_SP, "sp_key = ?", new String[]{key});
    }

    public synchronized void clearSpData() {
        // A null where clause deletes every row of the table.
        helper.getWritableDatabase().delete(TABLE_SP, null, null);
    }

    /**
     * Returns null when the key was never stored.
     */
    public synchronized String selectSpByKey(String key) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE_SP, new String[]{"sp_value"}, "sp_key = ?",
                new String[]{key}, null, null, null);
        try {
            // The key is unique, so at most one row matches; moveToFirst is false when none does.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
