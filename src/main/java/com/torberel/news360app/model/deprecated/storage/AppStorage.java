package com.torberel.news360app.model.deprecated.storage;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's local storages, and the saving of articles: saved (a full copy, loaded from the server
 * with its text and images, to read offline), liked and shared. Every change is told to the
 * listeners other than its sender, and to the delegate to send it to the server.
 * <p>
 * The check* completions are called on the main thread.
 */
public class AppStorage {

	public static class ArticleSavingMetadata {
		public final long id;
		public String trackingCode;
		/** For a share: the app the article went to. */
		public String sharedAppName;

		public ArticleSavingMetadata(long id) {
			this.id = id;
		}
	}

	public interface LikedStateCompletion {
		void invoke(boolean liked, boolean disliked);
	}

	public interface SavedStateCompletion {
		/**
		 * pending is true while the saving of the article is still running.
		 */
		void invoke(boolean saved, boolean pending);
	}

	public interface SharedStateCompletion {
		void invoke(boolean isShared);
	}

	private static AppStorage instance;

	private final Context context;
	private final ArticleStorage articleStorage;
	private final DailyEventsStorage dailyEventsStorage;
	private final ReportErrorStorage reportErrorStorage;

	private final List<SaveListener> listeners = new CopyOnWriteArrayList<SaveListener>();
	/**
	 * The saves still running, by savingKey: the Article being loaded for a Saved one, null for the
	 * others.
	 */
	private final Map<String, Article> savingArticles = Collections.synchronizedMap(new HashMap<String, Article>());
	private final Set<Long> dislikedIds;
	private final BaseHandler handler;

	private volatile AppStorageDelegate delegate;

	public static synchronized AppStorage getInstance(Context context) {
		if (instance == null) {
			instance = new AppStorage(context.getApplicationContext());
		}
		return instance;
	}

	private AppStorage(Context context) {
		this.context = context;
		articleStorage = new ArticleStorage(context);
		dailyEventsStorage = new DailyEventsStorage(context);
		reportErrorStorage = new ReportErrorStorage(context);
		dislikedIds = Collections.synchronizedSet(new HashSet<Long>(articleStorage.loadDislikedIds()));
		handler = new BaseHandler(context) {
		};
	}

	public ArticleStorage getArticleStorage() {
		return articleStorage;
	}

	public DailyEventsStorage getDailyEventsStorage() {
		return dailyEventsStorage;
	}

	public ReportErrorStorage getReportErrorStorage() {
		return reportErrorStorage;
	}

	public void setDelegate(AppStorageDelegate delegate) {
		this.delegate = delegate;
	}

	public void addListener(SaveListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SaveListener listener) {
		listeners.remove(listener);
	}

	//region State

	public boolean isSavingArticle(long id, ArticleStorage.SyncType syncType) {
		return savingArticles.containsKey(savingKey(id, syncType));
	}

	/**
	 * Waits for the database thread.
	 */
	public boolean isArticleSaved(final long id, final ArticleStorage.SyncType syncType) {
		Boolean saved = articleStorage.executeOnDbThread(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return articleStorage.isMarked(id, syncType);
			}
		});
		return saved != null && saved;
	}

	public boolean isArticleDisliked(long id) {
		return dislikedIds.contains(id);
	}

	public void checkArticleSaveState(final long id, final SavedStateCompletion completion) {
		articleStorage.executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				final boolean saved = articleStorage.isMarked(id, ArticleStorage.SyncType.Saved);
				final boolean pending = isSavingArticle(id, ArticleStorage.SyncType.Saved);
				ThreadManager.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						completion.invoke(saved, pending);
					}
				});
			}
		});
	}

	/**
	 * A like still being stored counts as liked.
	 */
	public void checkArticleLikeState(final long id, final LikedStateCompletion completion) {
		articleStorage.executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				final boolean liked = articleStorage.isMarked(id, ArticleStorage.SyncType.Liked)
						|| isSavingArticle(id, ArticleStorage.SyncType.Liked);
				final boolean disliked = isArticleDisliked(id);
				ThreadManager.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						completion.invoke(liked, disliked);
					}
				});
			}
		});
	}

	public void checkArticleShareState(final long id, final SharedStateCompletion completion) {
		articleStorage.executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				final boolean shared = articleStorage.isMarked(id, ArticleStorage.SyncType.Shared)
						|| isSavingArticle(id, ArticleStorage.SyncType.Shared);
				ThreadManager.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						completion.invoke(shared);
					}
				});
			}
		});
	}

	//endregion

	//region Changes

	/**
	 * Marks the article with syncType under timestamp (the order of the saved list). A Saved
	 * article is first loaded from the server with its full text and images; the others are marked
	 * at once. syncedWithServer is true when the mark came from the server, which then needs no
	 * upload. A second save of an article still being saved is ignored.
	 */
	public void saveArticle(final Object sender, final ArticleSavingMetadata metadata, final boolean syncedWithServer,
			final ArticleStorage.SyncType syncType, final long timestamp) {
		final long id = metadata.id;
		final String key = savingKey(id, syncType);
		if (savingArticles.containsKey(key)) {
			return;
		}

		if (syncType != ArticleStorage.SyncType.Saved) {
			savingArticles.put(key, null);
			notifyListeners(sender, SaveListener.SaveListenerParams.added(Article.class, id, syncType, timestamp));
			store(sender, metadata, syncedWithServer, syncType, timestamp, null);
			return;
		}

		final Article article = new Article(id);
		article.setLoadFullText(true);
		article.setTrackingCode(metadata.trackingCode);
		savingArticles.put(key, article);
		notifyListeners(sender, SaveListener.SaveListenerParams.added(Article.class, id, syncType, timestamp));

		handler.doLoad(article, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception error) {
				if (savingArticles.get(key) != article) {
					// Stopped or deleted meanwhile.
					return;
				}
				if (error != null) {
					DeveloperLog.w("Unable to save article " + id, error);
					savingArticles.remove(key);
					notifyListeners(sender, SaveListener.SaveListenerParams.failed(Article.class, id, syncType));
					return;
				}

				ThreadManager.getAsyncQueue().execute(new Runnable() {
					@Override
					public void run() {
						saveImages(article);
						store(sender, metadata, syncedWithServer, syncType, timestamp, article);
					}
				});
			}
		});
	}

	/**
	 * Writes the mark unless the save was stopped or the article deleted meanwhile: checked on the
	 * database thread, so a delete asked for later always runs after the write.
	 */
	private void store(final Object sender, final ArticleSavingMetadata metadata, final boolean syncedWithServer,
			final ArticleStorage.SyncType syncType, final long timestamp, final Article article) {
		final long id = metadata.id;
		final String key = savingKey(id, syncType);
		articleStorage.executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				synchronized (savingArticles) {
					if (!savingArticles.containsKey(key) || savingArticles.get(key) != article) {
						return;
					}
				}
				boolean stored = articleStorage.storeArticle(id, syncType, timestamp, syncedWithServer,
						metadata.sharedAppName, article);
				savingArticles.remove(key);
				if (!stored) {
					notifyListeners(sender, SaveListener.SaveListenerParams.failed(Article.class, id, syncType));
					return;
				}
				notifyListeners(sender, SaveListener.SaveListenerParams.saved(Article.class, id, syncType, timestamp));

				AppStorageDelegate currentDelegate = delegate;
				if (!syncedWithServer && currentDelegate != null) {
					currentDelegate.syncSavedArticles();
				}
			}
		});
	}

	/**
	 * Copies each image of the article to its saved folder, where Article.loadFromStorage finds
	 * it. An image that fails is left out: the article still opens, without it.
	 */
	private void saveImages(Article article) {
		for (NewsImage image : new ArrayList<NewsImage>(article.getImages())) {
			image.updateStorageFileName(context, article.getId());
			HttpURLConnection connection = null;
			InputStream stream = null;
			try {
				connection = (HttpURLConnection) new URL(image.getUrl(context)).openConnection();
				stream = connection.getInputStream();
				image.saveToStorage(stream);
			} catch (Exception e) {
				DeveloperLog.w("Unable to save an image of article " + article.getId(), e);
			} finally {
				FileUtil.closeStream(stream);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * Stops a running save of the article, then removes its mark.
	 */
	public void deleteArticle(final Object sender, final long id, final ArticleStorage.SyncType syncType) {
		cancelSaving(id, syncType);
		articleStorage.executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				articleStorage.removeMark(id, syncType);
				notifyListeners(sender, SaveListener.SaveListenerParams.deleted(Article.class, id, syncType));
				syncDeleted();
			}
		});
	}

	public void deleteAllArticles(final Object sender, final ArticleStorage.SyncType syncType) {
		articleStorage.executeOnDbThread(new Runnable() {
			@Override
			public void run() {
				for (long id : articleStorage.loadIds(syncType)) {
					articleStorage.removeMark(id, syncType);
					notifyListeners(sender, SaveListener.SaveListenerParams.deleted(Article.class, id, syncType));
				}
				syncDeleted();
			}
		});
	}

	private void syncDeleted() {
		AppStorageDelegate currentDelegate = delegate;
		if (currentDelegate != null) {
			currentDelegate.syncDeletedArticles();
		}
	}

	/**
	 * sync sends the change to the server, reported from reportedFrom (the tracking code of the
	 * headline).
	 */
	public void setArticleDisliked(long id, boolean disliked, String reportedFrom, boolean sync) {
		if (disliked) {
			dislikedIds.add(id);
		} else {
			dislikedIds.remove(id);
		}
		articleStorage.setDisliked(id, disliked);

		AppStorageDelegate currentDelegate = delegate;
		if (sync && currentDelegate != null) {
			currentDelegate.syncArticleDisliked(id, !disliked, reportedFrom);
		}
	}

	/**
	 * Stops every save still running (the user changed); nothing of them is stored.
	 */
	public void stopSaveArticle() {
		List<String> keys;
		synchronized (savingArticles) {
			keys = new ArrayList<String>(savingArticles.keySet());
		}
		for (String key : keys) {
			String[] parts = key.split(":");
			cancelSaving(Long.parseLong(parts[0]), ArticleStorage.SyncType.valueOf(parts[1]));
		}
	}

	private void cancelSaving(long id, ArticleStorage.SyncType syncType) {
		String key = savingKey(id, syncType);
		Article article;
		synchronized (savingArticles) {
			if (!savingArticles.containsKey(key)) {
				return;
			}
			article = savingArticles.remove(key);
		}
		if (article != null) {
			handler.cancel(article);
		}
		notifyListeners(null, SaveListener.SaveListenerParams.failed(Article.class, id, syncType));
	}

	//endregion

	private void notifyListeners(Object sender, SaveListener.SaveListenerParams params) {
		for (SaveListener listener : listeners) {
			if (listener != sender) {
				listener.onChange(params);
			}
		}
	}

	private static String savingKey(long id, ArticleStorage.SyncType syncType) {
		return id + ":" + syncType.name();
	}
}
