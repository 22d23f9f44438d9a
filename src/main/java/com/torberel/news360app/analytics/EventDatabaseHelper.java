/*
 * Opens the analytics SQLite database and creates its single events table, where each row holds
 * one serialized JSON event under an autoincrementing id.
 */
package com.torberel.news360app.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class EventDatabaseHelper extends SQLiteOpenHelper {

    protected static final String DATABASE_NAME = "news360.analytics.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Holds the table and column names; BaseColumns supplies the _ID column used as the primary
     * key.
     */
    public static class Events implements BaseColumns {
        public static final String TABLE = "events";
        public static final String COLUMN_EVENT = "event";
    }


    public EventDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and not reused, so ordering by id gives insertion order.
        db.execSQL("CREATE TABLE " + Events.TABLE + " (" +
                Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Events.COLUMN_EVENT + " TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
