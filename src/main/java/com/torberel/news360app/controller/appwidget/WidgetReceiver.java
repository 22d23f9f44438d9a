/*
 * Runs the actions a user triggers from a widget's article items: open, share, save, like and
 * dislike. handleCustomAction reads the headline id from the intent and finds the matching cluster
 * in the widget's current model. It then dispatches on the intent action. Save, like and dislike
 * act as toggles: each reads the article's state in AppStorage and applies the opposite operation.
 * Every state change is also reported to the statistics proxy with the WIDGET place. Like and
 * dislike keep an article from being both liked and disliked: like clears the dislike flag, and
 * dislike deletes the like.
 */
package com.torberel.news360app.controller.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

/**
 * Widget receiver that handles the widget's article actions: open, share, save, like and dislike.
 */

public class WidgetReceiver extends WidgetReceiverBase {

    public static final String PARAM_HEADLINE_ID = "PARAM_HEADLINE_ID";

    public static final String ACTION_SHARE = "ACTION_SHARE";
    public static final String ACTION_SAVE = "ACTION_SAVE";
    public static final String ACTION_LIKE = "ACTION_LIKE";
    public static final String ACTION_DISLIKE  = "ACTION_DISLIKE";
    public static final String ACTION_OPEN_ARTICLE = "ACTION_OPEN_ARTICLE";

    @Override
    protected void handleCustomAction(Context context, WidgetUpdateManagerBase updateManager, int widgetID, Intent intent) {
        // The -1 default marks a missing id. A missing id, a widget with no model, a headline no
        // longer in the model, or an unrecognised action are all dropped without any effect.
        long headlineID = intent.getLongExtra(PARAM_HEADLINE_ID, -1);
        WidgetModel widgetModel = updateManager.getWidgetModel(widgetID);

        if (headlineID != -1 && widgetModel != null) {
            Cluster foundCluster = widgetModel.getClusterWithId(headlineID);
            if (foundCluster != null) {

                if (ACTION_OPEN_ARTICLE.equals(intent.getAction())) {
                    showArticle(context, foundCluster);
                } else if (ACTION_SHARE.equals(intent.getAction())) {
                    shareArticle(context, foundCluster);
                } else if (ACTION_SAVE.equals(intent.getAction())) {
                    saveArticle(context, foundCluster);
                } else if (ACTION_LIKE.equals(intent.getAction())) {
                    likeArticle(context, foundCluster);
                } else if (ACTION_DISLIKE.equals(intent.getAction())) {
                    dislikeArticle(context, foundCluster);
                }
            }
        }
    }

    @Override
    protected boolean handleOtherSystemAction(Context context, WidgetUpdateManagerBase updateManager, int appWidgetId, Intent intent) {
        // Returning false makes WidgetReceiverBase pass every other widget-id intent to the
        // platform's default dispatch.
        return false;
    }

    private void showArticle(Context context, Headline entry) {
        // A broadcast receiver has no activity, so the application context is used and
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from it; CLEAR_TOP reuses an
        // existing IntentLauncher instance in that task. The cluster is wrapped in a new Article,
        // and the launcher is told the request came from the widget.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, IntentLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_HEADLINE", (Parcelable)new Article(entry));
        intent.putExtra("PARAM_FROM_APPWIDGET", true);
        appContext.startActivity(intent);
    }

    private void shareArticle(Context context, Headline headline) {
        Context appContext = context.getApplicationContext();
        // Sharing is delegated to WidgetShareActivity, which receives the headline itself rather
        // than an Article copy.
        Intent intent = new Intent(appContext, WidgetShareActivity.class);
        intent.putExtra("PARAM_HEADLINE", (Parcelable)headline);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void saveArticle(Context context,Headline headline) {
        long headlineId = headline.getId();
        // A save still in progress counts as saved. For example, a second tap before the first
        // save finishes calls unsave, so two quick taps end with the article not saved.
        boolean saving = AppStorage.getInstance(context)
            .isSavingArticle(headlineId, ArticleStorage.SyncType.Saved);
        if (AppStorage.getInstance(context)
            .isArticleSaved(headlineId, ArticleStorage.SyncType.Saved) || saving) {
            unsave(context, headline);
        }
        else {
            save(context, headline);
        }
    }

    private N360Statistics getsStatisticsDispatcher(Context context) {
        return N360StatisticsDispatcher.getProxy(context);
    }

    private void save(Context context, Headline rss) {
        // The tracking code travels with the metadata, and the publish date's millisecond time is
        // passed along to storage.
        AppStorage.ArticleSavingMetadata articleMetadata = new AppStorage.ArticleSavingMetadata(rss.getId());
        articleMetadata.trackingCode = rss.getTrackingCode();

        AppStorage.getInstance(context).saveArticle(this, articleMetadata, false,
            ArticleStorage.SyncType.Saved, rss.getPublishDate().getTime());

        getsStatisticsDispatcher(context).save(true, N360Statistics.ArticlePlace.WIDGET, null, rss.getId());
    }

    private void unsave(Context context, Headline rss) {
        AppStorage.getInstance(context).deleteArticle(this, rss.getId(), ArticleStorage.SyncType.Saved);

        getsStatisticsDispatcher(context).save(false, N360Statistics.ArticlePlace.WIDGET, null, rss.getId());
    }

    private void likeArticle(Context context, Headline headline) {
        long rssID = headline.getId();

        // The check mirrors saveArticle: a like still being stored counts as liked, so a repeated
        // tap undoes it.
        boolean isLiked = AppStorage.getInstance(context).isArticleSaved(rssID,
            ArticleStorage.SyncType.Liked);
        boolean isLiking = AppStorage.getInstance(context).isSavingArticle(rssID,
            ArticleStorage.SyncType.Liked);
        if (isLiked || isLiking) {
            unlike(context, headline);
        } else {
            like(context, headline);
        }
    }

    private void like(Context context, Headline rss) {
        AppStorage.ArticleSavingMetadata articleMetadata = new AppStorage.ArticleSavingMetadata(rss.getId());
        articleMetadata.trackingCode = rss.getTrackingCode();

        AppStorage.getInstance(context).saveArticle(this, articleMetadata, false,
            ArticleStorage.SyncType.Liked, rss.getPublishDate().getTime());
        // Liking clears any dislike on the same article, and unmutes the article's source if the
        // profile has muted it. A liked article therefore no longer hides its source.
        AppStorage.getInstance(context).setArticleDisliked(rss.getId(), false,
            rss.getTrackingCode(), true);

        Profile profile = GApp.getProfile(context);
        // The profile can be null here, in which case the mute check is skipped and only storage
        // and statistics change.
        if (profile != null && profile.isThemeMuted(rss.getSource())){
            profile.removeMutedTheme(rss.getSource());
        }

        getsStatisticsDispatcher(context).like(true, N360Statistics.ArticlePlace.WIDGET, null, rss.getId());
    }

    private void unlike(Context context, Headline rss) {
        AppStorage.getInstance(context).deleteArticle(this, rss.getId(), ArticleStorage.SyncType.Liked);

        getsStatisticsDispatcher(context).like(false, N360Statistics.ArticlePlace.WIDGET, null, rss.getId());
    }

    private void dislikeArticle(Context context, Headline rss) {
        // Unlike save and like, this toggle checks only the stored dislike flag, not an operation
        // in progress.
        long rssID = rss.getId();
        boolean isDisliked = AppStorage.getInstance(context).isArticleDisliked(rssID);
        if (isDisliked) {
            undislike(context, rss);
        } else {
            dislike(context, rss);
        }
    }

    private void dislike(Context context, Headline rss) {
        // Disliking also deletes any like record, which keeps liked and disliked exclusive from
        // this side.
        AppStorage.getInstance(context).setArticleDisliked(rss.getId(), true,
            rss.getTrackingCode(), true);
        AppStorage.getInstance(context).deleteArticle(this, rss.getId(), ArticleStorage.SyncType.Liked);

        getsStatisticsDispatcher(context).dislike(true, N360Statistics.ArticlePlace.WIDGET, null, rss.getId());
    }

    private void undislike(Context context, Headline rss) {
        AppStorage.getInstance(context).setArticleDisliked(rss.getId(), false,
            rss.getTrackingCode(), true);

        // Removing a dislike also unmutes the article's source, matching like().
        Profile profile = GApp.getProfile(context);
        if (profile != null && profile.isThemeMuted(rss.getSource())){
            profile.removeMutedTheme(rss.getSource());
        }

        getsStatisticsDispatcher(context).dislike(false, N360Statistics.ArticlePlace.WIDGET, null, rss.getId());
    }
}
