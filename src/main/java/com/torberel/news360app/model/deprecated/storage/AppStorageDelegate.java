package com.torberel.news360app.model.deprecated.storage;

/**
 * Sends AppStorage's local changes to the server (the application implements it).
 */
public interface AppStorageDelegate {

	/** Sends the saved, liked and shared articles that the server does not know yet. */
	void syncSavedArticles();

	/** Sends the deletes that the server does not know yet. */
	void syncDeletedArticles();

	/**
	 * Sends a dislike change: liked is false when the article was disliked, true when the
	 * dislike was taken back.
	 */
	void syncArticleDisliked(long id, boolean liked, String reportedFrom);
}
