/*
 * Builds SQLite DDL and WHERE strings by joining text, and wraps common reads and writes on an
 * SQLiteDatabase. The get*_Create helpers give column declarations that feed getCreateTableSql,
 * while the index and foreign-key helpers give clauses for schema setup. Every helper that takes a
 * Cursor closes it before returning, so callers must not use the cursor afterwards. A null cursor
 * gives an empty or zero result.
 */
package com.torberel.news360app.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DatabaseUtil {
	/**
	 * Column names shared by tables whose rows are keyed by an item id.
	 */
	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_GMT = "gmt";

	/**
	 * For example getForeignKey("feed_id", "feeds", "id") gives "FOREIGN KEY(feed_id) REFERENCES
	 * feeds(id)".
	 */
	public static String getForeignKey(String foreignIdColumn, String foreignTableName, String remoteIdColumn) {
		return String.format(Locale.US, "FOREIGN KEY(%s) REFERENCES %s(%s)",
			foreignIdColumn, foreignTableName, remoteIdColumn);
	}

	/**
	 * The index is named IX_<table>_<column>, and IF NOT EXISTS makes a repeated call a no-op.
	 */
	public static String getCreateIndex(String tableName, String indexColumn) {
		return "CREATE INDEX IF NOT EXISTS IX_" + tableName + "_" + indexColumn + " ON " + tableName + "("
				+ indexColumn + ");";
	}

	/**
	 * The name matches the one-column overload above, so after either has created its index for a
	 * table and column, the other does nothing.
	 */
	public static String getCreateIndex(String tableName, String indexColumn, boolean ascending) {
		return "CREATE INDEX IF NOT EXISTS IX_" + tableName + "_" + indexColumn + " ON " + tableName + "("
				+ indexColumn + " " + (ascending ? "ASC" : "DESC") + ");";
	}

	public static String getCreateUniqueIndex(String tableName, String indexColumn) {
		return "CREATE UNIQUE INDEX IF NOT EXISTS IX_" + tableName + "_" + indexColumn + " ON " + tableName + "("
			+ indexColumn + ");";
	}

	public static String getCreateUniqueIndex(String tableName, String indexColumn1, String indexColumn2) {
		return "CREATE UNIQUE INDEX IF NOT EXISTS IX_" + tableName + "_" + indexColumn1 + "_" + indexColumn2
				+ " ON " + tableName + "(" + indexColumn1 + ", " + indexColumn2 + ");";
	}

	/**
	 * Declarations are joined with ", ", so ("t", "a INTEGER", "b TEXT") gives "CREATE TABLE IF
	 * NOT EXISTS t (a INTEGER, b TEXT );"; with no declarations the result is "... t ( );".
	 */
	public static String getCreateTableSql(String tableName, String... columnsDeclaration) {
		StringBuffer buf = new StringBuffer();
		buf.append("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		int size = columnsDeclaration.length;
		for (int i = 0; i < size; i++) {
			buf.append(columnsDeclaration[i]);
			if (i != size - 1) {
				buf.append(", ");
			}
		}
		buf.append(" );");
		return buf.toString();
	}

	public static String getDropTableSql(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName + ";";
	}

	/**
	 * Declarations follow a single ADD keyword and are joined with ", ", so one declaration gives
	 * "ALTER TABLE t ADD c INTEGER ;".
	 */
	public static String getAlterTableAddColumnSql(String tableName, String[] columnsDeclaration) {
		StringBuffer buf = new StringBuffer();
		buf.append("ALTER TABLE " + tableName + " ADD ");
		int size = columnsDeclaration.length;
		for (int i = 0; i < size; i++) {
			buf.append(columnsDeclaration[i]);
			if (i != size - 1) {
				buf.append(", ");
			}
		}
		buf.append(" ;");
		return buf.toString();
	}

	/**
	 * Selects the projected columns of every row, with no filter or ordering.
	 */
	public static Cursor query(SQLiteDatabase db, String tableName, String[] projection) {
		return db.query(tableName, projection, null, null, null, null, null);
	}

	/**
	 * Removes all rows but keeps the table and its indexes.
	 */
	public static void clear(SQLiteDatabase db, String tableName) {
		db.execSQL("DELETE FROM " + tableName);
	}

	/**
	 * Each clause is wrapped in parentheses and joined by the operator, so ["a=1", "b=2"] with
	 * "AND" gives " (a=1)  AND  (b=2) ". An empty list gives "".
	 */
	public static String concateSelection(ArrayList<String> whereClauses, String logicOperation) {
		StringBuffer buf = new StringBuffer();
		int count = whereClauses.size();
		for (int i = 0; i < count; i++) {
			buf.append(" (" + whereClauses.get(i) + ") ");
			if (i != count - 1)
				buf.append(" " + logicOperation + " ");
		}
		return buf.toString();
	}

	/**
	 * Converts the id to its decimal string for the bound argument.
	 */
	public static void deleteByItemId(SQLiteDatabase db, String tableName, long articleId) {
		delete(db, tableName, COLUMN_ITEM_ID, "" + articleId);
	}

	/**
	 * The value is bound through the "?" placeholder rather than joined into the SQL text.
	 */
	public static void delete(SQLiteDatabase db, String tableName, String columnName, String value) {
		db.delete(tableName, columnName + "=?", new String[] {value});
	}


	/**
	 * SQLiteDatabase.insert returns -1 on failure, which becomes a RuntimeException here.
	 */
	public static void insert(SQLiteDatabase db, String tableName, ContentValues contentValues) {
		long rc = db.insert(tableName, null, contentValues);
		if (rc < 0) {
			throw new RuntimeException("Unable to insert row into table " + tableName + ". Error code="
					+ rc);
		}
	}

	public static void update(SQLiteDatabase db, String tableName, ContentValues contentValues, String whereClause,
			String[] whereArgs) {
		// An update that matches zero rows returns 0 and passes without error.
		long rc = db.update(tableName, contentValues, whereClause, whereArgs);
		if (rc < 0) {
			throw new RuntimeException("Unable to update table " + tableName + ". Error code="
					+ rc);
		}
	}

	/**
	 * Only the item_id column is fetched, and any count above zero means the record exists. The
	 * cursor is closed in finally.
	 */
	public static boolean containsRecord(SQLiteDatabase db, String tableName, long articleId) {
		Cursor cursor = db.query(tableName, new String[] {COLUMN_ITEM_ID}, COLUMN_ITEM_ID + "=?", new String[] {""
				+ articleId}, null, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads one column of every row as a string. Rows run from the first, and an empty cursor
	 * gives an empty list.
	 */
	public static List<String> loadItems(Cursor cursor, int columnIdx) {
		final ArrayList<String> strList = new ArrayList<String>();
		if (cursor == null) {
			return strList;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					strList.add(cursor.getString(columnIdx));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return strList;
	}

	public static int getRecordCount(Cursor cursor) {
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Uses rawQuery with COUNT() and reads the single result from column 0.
	 */
	public static int getRecordsCount(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT() FROM " + tableName, null);
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static HashSet<String> getColumnNamesHash(Cursor cursor) {
		HashSet<String> columns = new HashSet<String>();
		if (cursor == null) {
			return columns;
		}

		try {
			for  (String column : cursor.getColumnNames()) {
				columns.add(column);
			}
		} finally {
			cursor.close();
		}

		return columns;
	}

	/**
	 * The names are read before the finally block closes the cursor.
	 */
	public static String[] getColumnNames(Cursor cursor) {
		if (cursor == null) {
			return new String[] {};
		}
		try {
			return cursor.getColumnNames();
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Writes "Record No.N: " followed by " name=value" for each column, with StringUtil.NEW_LINE
	 * between records, and returns the number of records written. Column names are read before the
	 * loop.
	 */
	public static int dumpAllRecords(StringBuffer out, Cursor cursor) {
		if (cursor == null) {
			return 0;
		}
		int recNo = 0;
		String[] columnNames = cursor.getColumnNames();
		try {
			if (cursor.moveToFirst()) {
				do {
					recNo++;
					if (recNo > 1) {
						out.append(StringUtil.NEW_LINE);
					}
					out.append("Record No." + recNo + ": ");
					for (int columnIdx = 0; columnIdx < columnNames.length; columnIdx++) {
						out.append(" " + columnNames[columnIdx] + "=" + cursor.getString(columnIdx));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return recNo;
	}

	/**
	 * Column declarations that can be passed to getCreateTableSql, for example "item_id INTEGER
	 * NOT NULL PRIMARY KEY".
	 */
	public static final String getCOLUMN_ITEM_ID_Create() {
		return COLUMN_ITEM_ID + " INTEGER NOT NULL PRIMARY KEY";
	}

    public static final String getCOLUMN_Content_Create() {
        return COLUMN_CONTENT + " BLOB ";
    }

    public static final String getCOLUMN_VERSION_Create() {
        return COLUMN_VERSION + " INTEGER ";
    }

	public static final String getCOLUMN_GMT_Create() {
		return COLUMN_GMT + " INTEGER ";
	}

}
