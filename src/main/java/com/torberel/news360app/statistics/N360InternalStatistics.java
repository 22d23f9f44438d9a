/*
 * Reports article-related callbacks to the app's own Analytics client, which is created in the
 * constructor with a server address and debug flag from GlobalDefs. Event names join an action and
 * a place with a dot, such as "article_like.feed" or "article_read_end.reader", and parameters are
 * string maps holding the article id plus optional timing and view-size data. The private logEvent
 * wraps every send in a try block, so a failure in the Analytics client is only written to the
 * developer log.
 */
package com.torberel.news360app.statistics;

import android.content.Context;
import android.graphics.Point;

import com.torberel.news360app.analytics.Analytics;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class N360InternalStatistics extends N360StatisticsBase {

    private static final String ANALYTICS_TAG = "Analytics_news360";

    private Analytics analytics;

    public N360InternalStatistics(Context context) {
        super(context);

        // Debug mode is switched on only in dev builds, according to GlobalDefs.isDevVersion.
        analytics = new Analytics(context, GlobalDefs.getAnalyticsServer());
        analytics.setDebug(GlobalDefs.isDevVersion);
    }

    @Override
    public void setUserId(String userId) {
        analytics.setUserId(userId);
    }

    @Override
    public void setInternalSessionId(String sessionId) {
        // Forwards the internal session id to the Analytics client.
        analytics.setSessionId(sessionId);
    }

    @Override
    public void like(boolean isLike, ArticlePlace articlePlace, ArticleViewData viewData, long articleId) {

        String eventName = isLike ? "article_like" : "article_like_undo";
        logArticleAction(eventName, articlePlace, articleId, viewData);
    }

    @Override
    public void dislike(boolean isDislike, ArticlePlace articlePlace, ArticleViewData viewData, long articleId) {

        String eventName = isDislike ? "article_dislike" : "article_dislike_undo";
        logArticleAction(eventName, articlePlace, articleId, viewData);
    }

    @Override
    public void save(boolean isSave, ArticlePlace articlePlace, ArticleViewData viewData, long articleId) {

        String eventName = isSave ? "article_save" : "article_save_undo";
        logArticleAction(eventName, articlePlace, articleId, viewData);
    }

    /**
     * For example like(true, MORE_COVERAGE, null, 42) logs "article_like.more" with article_id
     * "42" and no view fields.
     */
    private void logArticleAction(String event, ArticlePlace articlePlace, long articleId, ArticleViewData viewData) {

        Map<String, String> params = new HashMap<>();
        params.put("article_id", articleId + "");
        fillArticleViewData(params, viewData);
        logEvent(event + "." + getArticlePlaceName(articlePlace), params);
    }

    @Override
    public void openArticle(ArticlePlace articlePlace, String articleUrl, ArticleOpenData openData, ArticleViewData viewData) {

        String name = getArticlePlaceName(articlePlace);
        String eventName = "article_open." + name;
        Map<String, String> params = new HashMap<>();
        // The article id comes from openData rather than a parameter, so a null openData throws
        // NullPointerException here, outside logEvent's try block.
        params.put("article_id", openData.articleId + "");
        fillArticleViewData(params, viewData);
        logEvent(eventName, params);
    }

    @Override
    public void readStart(com.torberel.news360app.statistics.N360Statistics.ArticlePageViewState articlePageViewState, long articleId) {

        String name = getArticleViewPlaceName(articlePageViewState);
        String eventName = "article_read_start." + name;
        Map<String, String> params = new HashMap<>();
        params.put("article_id", articleId + "");
        logEvent(eventName, params);
    }

    @Override
    public void readEnd(com.torberel.news360app.statistics.N360Statistics.ArticlePageViewState articlePageViewState, long articleId, Date viewTime, float readPercent) {

        String name = getArticleViewPlaceName(articlePageViewState);
        String eventName = "article_read_end." + name;
        Map<String, String> params = new HashMap<>();
        params.put("article_id", articleId + "");
        params.put("start_time", analytics.formatDate(viewTime));
        // The float is turned into text by concatenation, for example 0.75f becomes "0.75".
        params.put("read_percent", readPercent + "");
        logEvent(eventName, params);
    }

    private String getArticleViewPlaceName(ArticlePageViewState articlePageViewState) {
        switch (articlePageViewState) {
            case EXCERPT:
                return "excerpt";
            case READER:
                return "reader";
            case WEB:
                return "web";
        }

        return "undefined";
    }

    @Override
    public void impression(ArticlePlace articlePlace, long articleId, Date viewTime, ArticleViewData viewData) {

        String name = getArticlePlaceName(articlePlace);
        String eventName = "article_impression." + name;
        Map<String, String> params = new HashMap<>();
        params.put("article_id", articleId + "");
        params.put("start_time", analytics.formatDate(viewTime));
        fillArticleViewData(params, viewData);
        logEvent(eventName, params);
    }

    private void fillArticleViewData(Map<String, String> params, ArticleViewData viewData) {

        // With null viewData the map keeps only the ids and times already added; individual fields
        // may still be null, which HashMap accepts as values.
        if (viewData != null) {
            params.put("view_size", formatSize(viewData.viewSize));
            params.put("image_view_size", formatSize(viewData.imageViewSize));
            params.put("shown_title", viewData.shownTitle);
            params.put("shown_preview", viewData.shownPreview);
            params.put("meta_size", viewData.metaSize);
        }
    }

    private String formatSize(Point point) {
        // For example a Point of 320 by 180 becomes "320x180"; a null point gives a null value.
        return point != null ? point.x + "x" + point.y : null;
    }

    /**
     * MORE_COVERAGE maps to "more" and PAGING to "paging", which differ from the names
     * N360FirebaseStatistics reports.
     */
    private String getArticlePlaceName(ArticlePlace articlePlace) {
        switch (articlePlace) {
            case FEED:
                return "feed";
            case RELATED:
                return "related";
            case SEARCH:
                return "search";
            case MORE_COVERAGE:
                return "more";
            case SAVED:
                return "saved";
            case WIDGET:
                return "widget";
            case PUSH:
                return "push";
            case ARTICLE:
                return "article";
            case PAGING:
                return "paging";
        }

        return "undefined";
    }

    private void logEvent(String event, Map<String, String> params) {
        // Exceptions from trackEvent or the log formatting are caught here, so they never reach
        // the caller.
        try {

            analytics.trackEvent(event, params);

            if (params != null) {
                DeveloperLog.i(ANALYTICS_TAG, String.format(Locale.US, "News360 Analytics event: %s\n\tparams: %s", event, params.toString()));
            } else {
                DeveloperLog.i(ANALYTICS_TAG, String.format(Locale.US, "News360 Analytics event: %s", event));
            }
        } catch (Exception e) {
            DeveloperLog.e(ANALYTICS_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }
}
