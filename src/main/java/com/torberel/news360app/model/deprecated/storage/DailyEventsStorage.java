/*
 * Keeps a SQLite log of timestamped events, each with a type and an optional label, so callers can
 * count how many of a type happened within a time window and prune old ones. Each public operation
 * passes its work to executeOnDbThread from StorageManager and runs it against getDb().
 * getEventsCount is the only call that reads a result, through a Callable whose null result
 * becomes 0. The schema comes from getCreate, and getUpdate returns the same statements whatever
 * the old version. Each event type carries its own retention interval, and both
 * removeObsoleteRecords and getActualEventsCount use it as the time window.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torberel.news360app.tools.DatabaseUtil;

import java.util.Locale;
import java.util.concurrent.Callable;

public class DailyEventsStorage extends StorageManager {
    private static final String TABLE_NAME = "daily_events";

    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_LABEL = "label";

    /**
     * We divide all events into 3 types
     * <p>
     * Each type has it's own obsolence interval, which informs storage how long this type of event
     * is important.
     * <p>
     * If data is obsolete it will be removed from storage without notification
     */
    public enum DailyEventType {
        /**
         * Intervals are in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000 (seven days) for
         * crashes and sharing, and 3,600,000 (one hour) for revenue tracking. The type column
         * stores the id passed here, not the ordinal.
         */
        NativeCrash(0, 1000L * 60 * 60 * 24 * 7),
        Sharing(1, 1000L * 60 * 60 * 24 * 7),
        RevenueTracking(2, 1000L * 60 * 60);

        private final int id;
        private final long obsolenceInterval;

        DailyEventType(int id, long obsolenceInterval) {
            this.id = id;
            this.obsolenceInterval = obsolenceInterval;
        }

        public long getObsolenceInterval() {
            return obsolenceInterval;
        }

        public int getId() {
            return id;
        }
    }

    public DailyEventsStorage(Context context) {
        super(context);
    }

    public static String[] getCreate() {
        return new String[]{
                DatabaseUtil.getCreateTableSql(
                        TABLE_NAME,
                        COLUMN_TIMESTAMP + " INTEGER",
                        COLUMN_TYPE + " INTEGER",
                        COLUMN_LABEL + " TEXT"
                )
        };
    }

    /**
     * The old version number is ignored and the create statements are returned unchanged.
     */
    public static String[] getUpdate(int oldVersion) {
        return getCreate();
    }

    public void removeObsoleteRecords() {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                // Each type is purged with its own cutoff, now minus its interval. At now =
                // 10,000,000 ms a RevenueTracking row is deleted when its timestamp is below
                // 6,400,000, while rows of the other types with that timestamp stay. Locale.US
                // keeps the formatted cutoff in plain ASCII digits whatever the device locale.
                for (DailyEventType eventType : DailyEventType.values()) {
                    getDb().delete(
                            TABLE_NAME,
                            String.format(
                                    Locale.US,
                                    "%s<%d AND %s=?",
                                    COLUMN_TIMESTAMP,
                                    System.currentTimeMillis() - eventType.getObsolenceInterval(),
                                    COLUMN_TYPE
                            ),
                            new String[] {String.valueOf(eventType.getId())}
                    );
                }
            }
        });
    }

    public void removeAllRecords(final DailyEventType eventType, final String label) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                String sql = COLUMN_TYPE + "=" + eventType.getId();
                String[] args = null;

                // A null label widens the delete to every row of the type; otherwise only rows
                // with exactly that label are removed. The label is bound as an argument, while
                // the int type id is inlined.
                if (label != null) {
                    sql += " AND " + COLUMN_LABEL + "=?";
                    args = new String[] { label };
                }

                getDb().delete(
                        TABLE_NAME,
                        sql,
                        args
                );
            }
        });
    }

    /**
     * Counts only events still inside the type's retention window, e.g. RevenueTracking rows from
     * the last hour.
     */
    public int getActualEventsCount(DailyEventType eventType, String label) {
        return getEventsCount(eventType, label, eventType.getObsolenceInterval());
    }

    public int getEventsCount(final DailyEventType eventType, final String label, final long periodInMs) {
        Integer result = executeOnDbThread(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getEventsCountSync(eventType, label, periodInMs);
            }
        });

        // A null result from executeOnDbThread is reported as zero events.
        return result != null ? result : 0;
    }

    private int getEventsCountSync(DailyEventType eventType, String label, long periodInMs) {
        String sql = COLUMN_TYPE + "=" + eventType.getId();
        // An empty argument array is passed when the query has no placeholder.
        String[] args = new String[] { };

        if (label != null) {
            sql += " AND " + COLUMN_LABEL + "=?";
            args = new String[] { label };
        }

        // A period of zero or less drops the time filter and counts every stored event of the
        // type; otherwise only timestamps strictly after now minus the period are counted.
        if (periodInMs > 0) {
            sql += " AND " + COLUMN_TIMESTAMP + ">" + (System.currentTimeMillis() - periodInMs);
        }

        Cursor cursor = getDb().rawQuery("SELECT count(*) FROM " + TABLE_NAME + " WHERE " + sql, args);
        try {
            // count(*) always returns exactly one row, so the first row holds the answer.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public void addEvent(final DailyEventType type, final String label) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // Wall-clock milliseconds, the same clock from which the delete and count cutoffs
                // are computed.
                values.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
                values.put(COLUMN_TYPE, type.getId());
                values.put(COLUMN_LABEL, label);

                // If the insert throws, the exception is caught and the event is not stored, with
                // nothing reported to the caller.
                try {
                    DatabaseUtil.insert(getDb(), TABLE_NAME, values);
                } catch (Exception e) {
                }
            }
        });
    }
}
