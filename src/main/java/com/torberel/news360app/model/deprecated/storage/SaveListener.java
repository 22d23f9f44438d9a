package com.torberel.news360app.model.deprecated.storage;

/**
 * Told of every change AppStorage makes to the stored articles: a save started, finished, failed
 * or a delete. It may be called on any thread.
 */
public interface SaveListener {

	class SaveListenerParams {

		private enum State {
			/** A save was asked for and is still running. */
			Added,
			Saved,
			Deleted,
			/** A save that ended without storing anything (failed or stopped). */
			Failed
		}

		/** The class of the stored model object (Article for articles). */
		public final Class<?> commandClass;
		public final long id;
		public final ArticleStorage.SyncType syncType;
		/** The time the article is stored under: its publish time, or the time of the save. */
		public final long serverTimestamp;
		private final State state;

		private SaveListenerParams(Class<?> commandClass, long id, ArticleStorage.SyncType syncType, long serverTimestamp,
				State state) {
			this.commandClass = commandClass;
			this.id = id;
			this.syncType = syncType;
			this.serverTimestamp = serverTimestamp;
			this.state = state;
		}

		static SaveListenerParams added(Class<?> commandClass, long id, ArticleStorage.SyncType syncType, long serverTimestamp) {
			return new SaveListenerParams(commandClass, id, syncType, serverTimestamp, State.Added);
		}

		static SaveListenerParams saved(Class<?> commandClass, long id, ArticleStorage.SyncType syncType, long serverTimestamp) {
			return new SaveListenerParams(commandClass, id, syncType, serverTimestamp, State.Saved);
		}

		static SaveListenerParams deleted(Class<?> commandClass, long id, ArticleStorage.SyncType syncType) {
			return new SaveListenerParams(commandClass, id, syncType, 0, State.Deleted);
		}

		static SaveListenerParams failed(Class<?> commandClass, long id, ArticleStorage.SyncType syncType) {
			return new SaveListenerParams(commandClass, id, syncType, 0, State.Failed);
		}

		public boolean isAdded() {
			return state == State.Added;
		}

		public boolean isSaved() {
			return state == State.Saved;
		}

		public boolean isDeleted() {
			return state == State.Deleted;
		}
	}

	void onChange(SaveListenerParams params);
}
