package com.torberel.news360app.model.deprecated.storage;

import android.content.Context;

import com.torberel.news360app.tools.DatabaseUtil;

/**
 * The errors the user reported about articles: one row per report, with the article id and the
 * time of the report. A report is kept for a week.
 */
public class ReportErrorStorage extends StorageManager {
	private static final String TABLE_NAME = "reported_errors";

	/**
	 * Seven days, 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms.
	 */
	private static final long OBSOLENCE_INTERVAL = 1000L * 60 * 60 * 24 * 7;

	public ReportErrorStorage(Context context) {
		super(context);
	}

	public static String[] getCreate() {
		return new String[]{
				DatabaseUtil.getCreateTableSql(
						TABLE_NAME,
						DatabaseUtil.COLUMN_ITEM_ID + " INTEGER",
						DatabaseUtil.getCOLUMN_GMT_Create()
				)
		};
	}

	/**
	 * Every upgrade, from any old version, runs the same statements as a fresh install.
	 */
	public static String[] getUpdate(int oldVersion) {
		return getCreate();
	}

	public void removeObsoleteRecords() {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				long oldest = System.currentTimeMillis() - OBSOLENCE_INTERVAL;
				getDb().delete(TABLE_NAME, DatabaseUtil.COLUMN_GMT + "<?", new String[] { String.valueOf(oldest) });
			}
		});
	}
}
