package com.torberel.news360app.model.deprecated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.network.filesystem.FileManager;
import com.torberel.news360app.tools.CursorLoader;
import com.torberel.news360app.tools.DatabaseUtil;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The user's saved, liked and shared articles. Each mark is a row of article_marks, one per article
 * and sync type, remembering whether the server knows it and whether it was deleted locally but not
 * yet on the server. A saved article also keeps its full copy (the serialized Article) in
 * saved_articles and its images in its saved folder, so that it reads offline. Shares keep the apps
 * they went to; dislikes are a plain list of ids.
 * <p>
 * The load* methods that return a value wait for the database thread; those that take a completion
 * call it on the database thread.
 */
public class ArticleStorage extends StorageManager {
	private static final String TABLE_MARKS = "article_marks";
	private static final String TABLE_SAVED = "saved_articles";
	private static final String TABLE_SHARES = "article_shares";
	private static final String TABLE_DISLIKED = "disliked_articles";

	private static final String COLUMN_SYNC_TYPE = "sync_type";
	private static final String COLUMN_SYNCED = "synced";
	private static final String COLUMN_DELETED = "deleted";
	private static final String COLUMN_APP_NAME = "app_name";

	public enum SyncType {
		Saved(0),
		Liked(1),
		Shared(2);

		/**
		 * Written to the sync_type column: changing one orphans the rows stored under it.
		 */
		private final int id;

		SyncType(int id) {
			this.id = id;
		}

		String getIdArg() {
			return String.valueOf(id);
		}

		static SyncType fromId(int id) {
			for (SyncType type : values()) {
				if (type.id == id) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * A mark to send to the server. sharedAppData holds, for a share, each app it went to with the
	 * time of the share in milliseconds; it is empty for other types.
	 */
	public static class SyncStorageEntity {
		public long id;
		public SyncType syncType;
		public List<AbstractMap.SimpleEntry<String, String>> sharedAppData = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
	}

	public interface FetchIdListCompletion {
		void invoke(List<Long> result, int count);
	}

	public interface FetchListCompletion {
		void invoke(List<Headline> headlines, int totalCount);
	}

	public interface FetchHeadlineCompletion {
		/**
		 * headline is null when the article is not stored.
		 */
		void invoke(Headline headline);
	}

	private final Context context;

	public ArticleStorage(Context context) {
		super(context);
		this.context = context.getApplicationContext();
	}

	public static String[] getCreate() {
		return new String[]{
				DatabaseUtil.getCreateTableSql(
						TABLE_MARKS,
						DatabaseUtil.COLUMN_ITEM_ID + " INTEGER NOT NULL",
						COLUMN_SYNC_TYPE + " INTEGER NOT NULL",
						DatabaseUtil.getCOLUMN_GMT_Create(),
						COLUMN_SYNCED + " INTEGER",
						COLUMN_DELETED + " INTEGER"
				),
				DatabaseUtil.getCreateUniqueIndex(TABLE_MARKS, DatabaseUtil.COLUMN_ITEM_ID, COLUMN_SYNC_TYPE),
				DatabaseUtil.getCreateTableSql(
						TABLE_SAVED,
						DatabaseUtil.getCOLUMN_ITEM_ID_Create(),
						DatabaseUtil.getCOLUMN_Content_Create()
				),
				DatabaseUtil.getCreateTableSql(
						TABLE_SHARES,
						DatabaseUtil.COLUMN_ITEM_ID + " INTEGER NOT NULL",
						COLUMN_APP_NAME + " TEXT",
						DatabaseUtil.getCOLUMN_GMT_Create()
				),
				DatabaseUtil.getCreateTableSql(
						TABLE_DISLIKED,
						DatabaseUtil.getCOLUMN_ITEM_ID_Create()
				)
		};
	}

	/**
	 * Every upgrade, from any old version, runs the same statements as a fresh install.
	 */
	public static String[] getUpdate(int oldVersion) {
		return getCreate();
	}

	//region Loading

	/**
	 * The marks of this type deleted here but not yet on the server.
	 */
	public List<SyncStorageEntity> loadDeletedEntities(final SyncType syncType) {
		return loadEntities(syncType, COLUMN_DELETED + "=1");
	}

	/**
	 * The marks of this type that the server does not know yet.
	 */
	public List<SyncStorageEntity> loadNotSyncedEntities(final SyncType syncType) {
		return loadEntities(syncType, COLUMN_SYNCED + "=0 AND " + COLUMN_DELETED + "=0");
	}

	private List<SyncStorageEntity> loadEntities(final SyncType syncType, final String condition) {
		List<SyncStorageEntity> result = executeOnDbThread(new Callable<List<SyncStorageEntity>>() {
			@Override
			public List<SyncStorageEntity> call() throws Exception {
				final SQLiteDatabase db = getDb();
				Cursor cursor = db.query(TABLE_MARKS, new String[] { DatabaseUtil.COLUMN_ITEM_ID },
						COLUMN_SYNC_TYPE + "=? AND " + condition, new String[] { syncType.getIdArg() },
						null, null, null);

				return new CursorLoader<SyncStorageEntity>(cursor) {
					@Override
					protected SyncStorageEntity readCursor(Cursor cursor) {
						SyncStorageEntity entity = new SyncStorageEntity();
						entity.id = cursor.getLong(0);
						entity.syncType = syncType;
						if (syncType == SyncType.Shared) {
							entity.sharedAppData.addAll(loadSharedAppData(db, entity.id));
						}
						return entity;
					}
				}.load();
			}
		});
		return result != null ? result : new ArrayList<SyncStorageEntity>();
	}

	private List<AbstractMap.SimpleEntry<String, String>> loadSharedAppData(SQLiteDatabase db, long id) {
		Cursor cursor = db.query(TABLE_SHARES, new String[] { COLUMN_APP_NAME, DatabaseUtil.COLUMN_GMT },
				DatabaseUtil.COLUMN_ITEM_ID + "=?", new String[] { String.valueOf(id) }, null, null, null);

		return new CursorLoader<AbstractMap.SimpleEntry<String, String>>(cursor) {
			@Override
			protected AbstractMap.SimpleEntry<String, String> readCursor(Cursor cursor) {
				return new AbstractMap.SimpleEntry<String, String>(cursor.getString(0), cursor.getString(1));
			}
		}.load();
	}

	/**
	 * The ids of this type, newest first; count is their number.
	 */
	public void loadSavedHeadlineIds(final SyncType syncType, final FetchIdListCompletion completion) {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				List<Long> ids = loadIds(syncType);
				completion.invoke(ids, ids.size());
			}
		});
	}

	List<Long> loadIds(SyncType syncType) {
		Cursor cursor = getDb().query(TABLE_MARKS, new String[] { DatabaseUtil.COLUMN_ITEM_ID },
				COLUMN_SYNC_TYPE + "=? AND " + COLUMN_DELETED + "=0", new String[] { syncType.getIdArg() },
				null, null, DatabaseUtil.COLUMN_GMT + " DESC");

		return new CursorLoader<Long>(cursor) {
			@Override
			protected Long readCursor(Cursor cursor) {
				return cursor.getLong(0);
			}
		}.load();
	}

	/**
	 * One page of the stored articles of this type, newest first, and the number of them all.
	 */
	public void loadSavedHeadlines(final SyncType syncType, final int offset, final int count,
			final FetchListCompletion completion) {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				String from = " FROM " + TABLE_MARKS + " m JOIN " + TABLE_SAVED + " s ON m." + DatabaseUtil.COLUMN_ITEM_ID
						+ "=s." + DatabaseUtil.COLUMN_ITEM_ID + " WHERE m." + COLUMN_SYNC_TYPE + "=? AND m." + COLUMN_DELETED + "=0";
				SQLiteDatabase db = getDb();

				int totalCount = DatabaseUtil.getRecordCount(db.rawQuery("SELECT m." + DatabaseUtil.COLUMN_ITEM_ID + from,
						new String[] { syncType.getIdArg() }));

				List<Headline> headlines = new ArrayList<Headline>();
				if (count > 0) {
					Cursor cursor = db.rawQuery("SELECT s." + DatabaseUtil.COLUMN_CONTENT + from + " ORDER BY m."
							+ DatabaseUtil.COLUMN_GMT + " DESC LIMIT ? OFFSET ?",
							new String[] { syncType.getIdArg(), String.valueOf(count), String.valueOf(offset) });
					headlines.addAll(new CursorLoader<Headline>(cursor) {
						@Override
						protected Headline readCursor(Cursor cursor) {
							return readArticle(cursor.getBlob(0));
						}
					}.load());
				}

				completion.invoke(headlines, totalCount);
			}
		});
	}

	public void loadSavedHeadline(final long id, final SyncType syncType, final FetchHeadlineCompletion completion) {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				completion.invoke(isMarked(id, syncType) ? loadArticle(id) : null);
			}
		});
	}

	/**
	 * The stored copy of a saved article, or null. Waits for the database thread.
	 */
	public Article loadSavedArticle(final long id) {
		return executeOnDbThread(new Callable<Article>() {
			@Override
			public Article call() throws Exception {
				return isMarked(id, SyncType.Saved) ? loadArticle(id) : null;
			}
		});
	}

	private Article loadArticle(long id) {
		Cursor cursor = getDb().query(TABLE_SAVED, new String[] { DatabaseUtil.COLUMN_CONTENT },
				DatabaseUtil.COLUMN_ITEM_ID + "=?", new String[] { String.valueOf(id) }, null, null, null);

		return new CursorLoader<Article>(cursor) {
			@Override
			protected Article readCursor(Cursor cursor) {
				return readArticle(cursor.getBlob(0));
			}
		}.loadFirst();
	}

	/**
	 * Runs on the database thread.
	 */
	boolean isMarked(long id, SyncType syncType) {
		Cursor cursor = getDb().query(TABLE_MARKS, new String[] { DatabaseUtil.COLUMN_ITEM_ID },
				DatabaseUtil.COLUMN_ITEM_ID + "=? AND " + COLUMN_SYNC_TYPE + "=? AND " + COLUMN_DELETED + "=0",
				new String[] { String.valueOf(id), syncType.getIdArg() }, null, null, null);
		return DatabaseUtil.getRecordCount(cursor) > 0;
	}

	Set<Long> loadDislikedIds() {
		Set<Long> result = executeOnDbThread(new Callable<Set<Long>>() {
			@Override
			public Set<Long> call() throws Exception {
				Cursor cursor = DatabaseUtil.query(getDb(), TABLE_DISLIKED, new String[] { DatabaseUtil.COLUMN_ITEM_ID });
				return new HashSet<Long>(new CursorLoader<Long>(cursor) {
					@Override
					protected Long readCursor(Cursor cursor) {
						return cursor.getLong(0);
					}
				}.load());
			}
		});
		return result != null ? result : new HashSet<Long>();
	}

	//endregion

	//region Writing

	/**
	 * Runs on the database thread. Marks the article, over any earlier mark of the same type; a
	 * Saved article comes with its copy. False when nothing could be written.
	 */
	boolean storeArticle(long id, SyncType syncType, long timestamp, boolean syncedWithServer, String sharedAppName,
			Article article) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			if (article != null) {
				ContentValues content = new ContentValues();
				content.put(DatabaseUtil.COLUMN_ITEM_ID, id);
				content.put(DatabaseUtil.COLUMN_CONTENT, writeArticle(article));
				db.insertWithOnConflict(TABLE_SAVED, null, content, SQLiteDatabase.CONFLICT_REPLACE);
			}

			ContentValues mark = new ContentValues();
			mark.put(DatabaseUtil.COLUMN_ITEM_ID, id);
			mark.put(COLUMN_SYNC_TYPE, syncType.id);
			mark.put(DatabaseUtil.COLUMN_GMT, timestamp);
			mark.put(COLUMN_SYNCED, syncedWithServer ? 1 : 0);
			mark.put(COLUMN_DELETED, 0);
			db.insertWithOnConflict(TABLE_MARKS, null, mark, SQLiteDatabase.CONFLICT_REPLACE);

			if (sharedAppName != null) {
				ContentValues share = new ContentValues();
				share.put(DatabaseUtil.COLUMN_ITEM_ID, id);
				share.put(COLUMN_APP_NAME, sharedAppName);
				share.put(DatabaseUtil.COLUMN_GMT, System.currentTimeMillis());
				DatabaseUtil.insert(db, TABLE_SHARES, share);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (IOException e) {
			DeveloperLog.w("Unable to store article " + id, e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs on the database thread. A mark the server knows stays, flagged deleted, until the
	 * server is told; any other goes at once.
	 */
	void removeMark(long id, SyncType syncType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DELETED, 1);
		getDb().update(TABLE_MARKS, values,
				DatabaseUtil.COLUMN_ITEM_ID + "=? AND " + COLUMN_SYNC_TYPE + "=? AND " + COLUMN_SYNCED + "=1",
				new String[] { String.valueOf(id), syncType.getIdArg() });

		deleteNotSynced(id, syncType);
		deleteContentIfNotNeeded(id);
	}

	private void deleteNotSynced(long id, SyncType syncType) {
		getDb().delete(TABLE_MARKS,
				DatabaseUtil.COLUMN_ITEM_ID + "=? AND " + COLUMN_SYNC_TYPE + "=? AND " + COLUMN_SYNCED + "=0",
				new String[] { String.valueOf(id), syncType.getIdArg() });
		if (syncType == SyncType.Shared) {
			DatabaseUtil.delete(getDb(), TABLE_SHARES, DatabaseUtil.COLUMN_ITEM_ID, String.valueOf(id));
		}
	}

	/**
	 * Drops a mark the server was told to delete, unless it was marked again meanwhile, and the copy
	 * once no saved mark needs it.
	 */
	public void deleteArticleIfNotNeeded(final long id, final SyncType syncType) {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				getDb().delete(TABLE_MARKS,
						DatabaseUtil.COLUMN_ITEM_ID + "=? AND " + COLUMN_SYNC_TYPE + "=? AND " + COLUMN_DELETED + "=1",
						new String[] { String.valueOf(id), syncType.getIdArg() });
				deleteContentIfNotNeeded(id);
			}
		});
	}

	private void deleteContentIfNotNeeded(long id) {
		Cursor cursor = getDb().query(TABLE_MARKS, new String[] { DatabaseUtil.COLUMN_ITEM_ID },
				DatabaseUtil.COLUMN_ITEM_ID + "=? AND " + COLUMN_SYNC_TYPE + "=?",
				new String[] { String.valueOf(id), SyncType.Saved.getIdArg() }, null, null, null);
		if (DatabaseUtil.getRecordCount(cursor) == 0) {
			DatabaseUtil.deleteByItemId(getDb(), TABLE_SAVED, id);
			FileManager.getInstance(context).removeFile(NewsImage.getSavedFolder(context, id));
		}
	}

	public void setSyncedWithServer(final long id, final SyncType syncType) {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put(COLUMN_SYNCED, 1);
				getDb().update(TABLE_MARKS, values,
						DatabaseUtil.COLUMN_ITEM_ID + "=? AND " + COLUMN_SYNC_TYPE + "=?",
						new String[] { String.valueOf(id), syncType.getIdArg() });
			}
		});
	}

	void setDisliked(final long id, final boolean disliked) {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				if (disliked) {
					ContentValues values = new ContentValues();
					values.put(DatabaseUtil.COLUMN_ITEM_ID, id);
					getDb().insertWithOnConflict(TABLE_DISLIKED, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				} else {
					DatabaseUtil.deleteByItemId(getDb(), TABLE_DISLIKED, id);
				}
			}
		});
	}

	/**
	 * Forgets every saved, liked and shared article with its copy (another user signed in).
	 * Dislikes stay: they only hide articles on this device.
	 */
	public void clear() {
		executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getDb();
				DatabaseUtil.clear(db, TABLE_MARKS);
				DatabaseUtil.clear(db, TABLE_SAVED);
				DatabaseUtil.clear(db, TABLE_SHARES);
				FileManager.getInstance(context).removeFile(FileManager.getInstance(context).getSavedFolder());
			}
		});
	}

	//endregion

	private static byte[] writeArticle(Article article) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		try {
			out.writeObject(article);
		} finally {
			FileUtil.closeStream(out);
		}
		return bytes.toByteArray();
	}

	/**
	 * Null when the copy can't be read back (e.g. written by an incompatible version).
	 */
	private static Article readArticle(byte[] data) {
		if (data == null) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(data));
			return (Article) in.readObject();
		} catch (Exception e) {
			DeveloperLog.w("Unable to read a saved article", e);
			return null;
		} finally {
			FileUtil.closeStream(in);
		}
	}
}
