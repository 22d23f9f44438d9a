package com.torberel.news360app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stores analytics data locally
 * Provides data acces API
 */

class EventStorage {

    private EventDatabaseHelper helper;

    public EventStorage(Context context) {
        // SQLiteOpenHelper opens the database lazily, on the first getWritableDb or getReadableDb
        // call, which happens on the storage thread.
        helper = new EventDatabaseHelper(context);
    }


    private SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }


    private SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }


    private String serializeEvent(JSONObject event) {
        return event.toString();
    }


    private JSONObject deserializeEvent(String eventValue) {
        try {
            // A row that is not valid JSON becomes an empty object. It is still sent and then
            // removed with its batch, so it cannot block later reads.
            return new JSONObject(eventValue);
        }
        catch (JSONException error) {
            return new JSONObject();
        }
    }

    /*
     * Using this method sinchronously from different threads may cause data corruption
     * Should be called exclusively from Dispatcher#storageExecutor
     */
    public void writeEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put(EventDatabaseHelper.Events.COLUMN_EVENT, serializeEvent(event));

        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.insert(EventDatabaseHelper.Events.TABLE, null, values);
        }
    }

    /*
     * Using this method sinchronously from different threads may cause data corruption
     * Should be called exclusively from Dispatcher#storageExecutor
     */
    public List<StoredEvent> readEvents() {
        SQLiteDatabase db = getReadableDb();

        // Sorted by ascending id, which is write order, so each batch keeps the order in which
        // events were tracked.
        Cursor cursor = db.query(
                EventDatabaseHelper.Events.TABLE,     // The table to query
                null,               // The columns to return
                null,                // The columns for the WHERE clause
                null,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                EventDatabaseHelper.Events._ID + " ASC"               // The sort order
        );

        List<StoredEvent> events = new ArrayList<>();

        while (cursor.moveToNext()) {
            StoredEvent event = extractEvent(cursor);
            events.add(event);
        }

        cursor.close();
        return events;
    }


    private StoredEvent extractEvent(Cursor cursor) {
        int idColumnIndex = cursor.getColumnIndex(EventDatabaseHelper.Events._ID);
        // The id is kept as a string and placed directly into the IN list in removeIds.
        String id = cursor.getString(idColumnIndex);

        int eventValueColumnIndex = cursor.getColumnIndex(EventDatabaseHelper.Events.COLUMN_EVENT);
        String eventValue = cursor.getString(eventValueColumnIndex);

        JSONObject event = deserializeEvent(eventValue);

        return new StoredEvent(id, event);
    }

    /*
     * Using this method sinchronously from different threads may cause data corruption
     * Should be called exclusively from Dispatcher#storageExecutor
     */
    public void removeEvents(List<StoredEvent> events) {
        StringBuilder ids = new StringBuilder();
        // Ids 3, 4 and 7 give "3,4,7".
        for (StoredEvent event : events)
            ids.append(ids.length() > 0 ? "," : "").append(event.id);

        // Dispatcher passes only non-empty lists. An empty one would give "_id IN ()", which
        // SQLite accepts and which matches no rows.
        removeIds(ids.toString());
    }

    private void removeIds(String ids) {
        SQLiteDatabase db = getWritableDb();
        if (db != null)
            db.delete(EventDatabaseHelper.Events.TABLE, String.format("%s IN (%s)",
                    EventDatabaseHelper.Events._ID,
                    ids),
                    null);
    }

    /**
     * Pairs a row id with its parsed event. The id lets removeEvents delete exactly the rows that
     * were sent.
     */
    static public class StoredEvent {
        public String id;
        public JSONObject event;

        public StoredEvent(String id, JSONObject event) {
            this.id = id;
            this.event = event;
        }
    }

}
