/*
 * Toggles an article's liked, disliked and saved state in app storage and reports each toggle to
 * statistics. Each toggle first reads the current state asynchronously. Inside that callback it
 * computes the opposite state, writes the change, and sends the statistic with the place from the
 * optional listener. It then passes the resulting state to the caller's completion. Liking clears
 * an existing dislike, and disliking deletes an existing like, so the two never end up both set.
 */
package com.torberel.news360app.controller.helper;

import android.content.Context;

import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class ArticleStorageHelper {

    public interface Listener {

        N360Statistics.ArticlePlace getPlace ();
    }
    
    private Context context;
    private Listener listener;

    public ArticleStorageHelper(Context context, Listener listener) {
        // Only the application context is kept, so the helper does not hold on to a short-lived
        // context passed in by the caller.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private AppStorage getAppStorage () {
        return AppStorage.getInstance(context);
    }

    private N360Statistics getStatisticsDispatcher () {
        return N360StatisticsDispatcher.getProxy(context);
    }

    public SettingsManager getSettings () {
        return SettingsManager.getInstance(context);
    }

    public void checkStorySavedState (final Headline headline, AppStorage.SavedStateCompletion completion) {
        final long id = headline.getId();
        getAppStorage().checkArticleSaveState(id, completion);
    }

    public void checkStoryLikedState (final Headline headline, AppStorage.LikedStateCompletion completion) {
        final long id = headline.getId();
        getAppStorage().checkArticleLikeState(id, completion);
    }

    public void likeStory (final Headline headline, final N360Statistics.ArticleViewData viewData, final AppStorage.LikedStateCompletion completion) {

        final long id = headline.getId();
        getAppStorage().checkArticleLikeState(id, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                // Example: liked=true gives newLiked=false and the Liked record is deleted;
                // liked=false saves a Liked record stamped with the headline's publish time in
                // milliseconds.
                boolean newLiked = !liked;
                if (newLiked) {

                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(id);
                    metadata.trackingCode = headline.getTrackingCode();

                    getAppStorage().saveArticle(this, metadata, false, ArticleStorage.SyncType.Liked, headline.getPublishDate().getTime());
                    if (disliked) {
                        // The local flag is reset so the completion reports the dislike as cleared
                        // along with the storage write.
                        disliked = false;
                        getAppStorage().setArticleDisliked(id, false, headline.getTrackingCode(), true);
                    }
                }
                else {
                    getAppStorage().deleteArticle(this, id, ArticleStorage.SyncType.Liked);
                }

                getStatisticsDispatcher().like(newLiked, getPlace(), viewData, id);
                completion.invoke(newLiked, disliked);
            }
        });
    }

    public void dislikeStory (final Headline headline, final N360Statistics.ArticleViewData viewData, final AppStorage.LikedStateCompletion completion) {

        final long id = headline.getId();
        AppStorage.getInstance(context).checkArticleLikeState(id, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                // The dislike flag is written in both directions, but the like is removed only
                // when turning a dislike on; removing a dislike leaves the like state as it was.
                boolean newDisliked = !disliked;

                getAppStorage().setArticleDisliked(id, newDisliked, headline.getTrackingCode(), true);
                if (newDisliked) {
                    getAppStorage().deleteArticle(this, id, ArticleStorage.SyncType.Liked);
                    liked = false;
                }

                getStatisticsDispatcher().dislike(newDisliked, getPlace(), viewData, id);
                completion.invoke(liked, newDisliked);
            }
        });
    }

    public void saveStory (final Headline headline, final N360Statistics.ArticleViewData viewData, final AppStorage.SavedStateCompletion completion) {

        final long id = headline.getId();
        getAppStorage().checkArticleSaveState(id, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean saved, boolean pending) {
                // A pending save counts as saved, so toggling a pending article deletes it:
                // saved=false, pending=true gives newSaved=false.
                boolean newSaved = !saved && !pending;
                if (newSaved) {

                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(id);
                    metadata.trackingCode = headline.getTrackingCode();

                    getAppStorage().saveArticle(this, metadata, false, ArticleStorage.SyncType.Saved, headline.getPublishDate().getTime());
                }
                else {
                    getAppStorage().deleteArticle(this, id, ArticleStorage.SyncType.Saved);
                }

                getStatisticsDispatcher().save(newSaved, getPlace(), viewData, id);
                if (newSaved) {
                    // Only new saves raise the session save count; removals do not lower it.
                    getSettings().setSessionSaveCount(getSettings().getSessionSaveCount() + 1);
                }
                // Pending is always reported false, because the toggle has just been written.
                completion.invoke(newSaved, false);
            }
        });
    }

    private N360Statistics.ArticlePlace getPlace () {
        // Statistics receive a null place when no listener is set.
        return listener != null ? listener.getPlace() : null;
    }
}
