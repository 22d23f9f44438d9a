package com.torberel.news360app.model.deprecated.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberel.news360app.tools.DeveloperLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the app's SQLite storages: one database for all of them, and one thread on which every
 * database operation runs, so that they never overlap.
 */
public abstract class StorageManager {

	private static final String DATABASE_NAME = "app_storage.db";
	private static final int DATABASE_VERSION = 1;

	private static final ExecutorService dbThread = Executors.newSingleThreadExecutor();
	private static Database database;

	/**
	 * Each storage's tables, created by its getCreate and upgraded by its getUpdate.
	 */
	private static class Database extends SQLiteOpenHelper {

		Database(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			execute(db, DailyEventsStorage.getCreate());
			execute(db, ArticleStorage.getCreate());
			execute(db, ReportErrorStorage.getCreate());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			execute(db, DailyEventsStorage.getUpdate(oldVersion));
			execute(db, ArticleStorage.getUpdate(oldVersion));
			execute(db, ReportErrorStorage.getUpdate(oldVersion));
		}

		private static void execute(SQLiteDatabase db, String[] statements) {
			for (String statement : statements) {
				db.execSQL(statement);
			}
		}
	}

	protected StorageManager(Context context) {
		synchronized (StorageManager.class) {
			if (database == null) {
				database = new Database(context.getApplicationContext());
			}
		}
	}

	protected SQLiteDatabase getDb() {
		return database.getWritableDatabase();
	}

	protected void executeOnDbThread(Runnable task) {
		dbThread.execute(task);
	}

	/**
	 * Waits for the result; null when the task failed or the wait was interrupted.
	 */
	protected <T> T executeOnDbThread(Callable<T> task) {
		Future<T> future = dbThread.submit(task);
		try {
			return future.get();
		} catch (Exception e) {
			DeveloperLog.w("Storage operation failed", e);
			return null;
		}
	}
}
