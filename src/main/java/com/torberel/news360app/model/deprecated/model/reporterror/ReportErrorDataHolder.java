package com.torberel.news360app.model.deprecated.model.reporterror;

import android.content.Context;
import android.database.Cursor;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.storage.StorageManager;
import com.torberel.news360app.tools.DatabaseUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The articles the user has reported an error about in the last week (the rows ReportErrorStorage
 * keeps), held in memory once loaded.
 */
public class ReportErrorDataHolder {

	private final Set<Long> reportedErrors = Collections.synchronizedSet(new HashSet<Long>());

	/**
	 * Reads the reported article ids on the storage thread; the set fills when the read is done.
	 */
	public void loadReportedErrorsList() {
		new ReportedErrorsReader(GApp.instance).load(reportedErrors);
	}

	/**
	 * Reads the table ReportErrorStorage writes, through the same shared database.
	 */
	private static class ReportedErrorsReader extends StorageManager {

		private static final String TABLE_NAME = "reported_errors";

		ReportedErrorsReader(Context context) {
			super(context);
		}

		void load(final Set<Long> result) {
			executeOnDbThread(new Runnable() {
				@Override
				public void run() {
					Cursor cursor = getDb().query(TABLE_NAME, new String[] {DatabaseUtil.COLUMN_ITEM_ID}, null, null, null, null, null);
					try {
						while (cursor.moveToNext()) {
							result.add(cursor.getLong(0));
						}
					} finally {
						cursor.close();
					}
				}
			});
		}
	}
}
