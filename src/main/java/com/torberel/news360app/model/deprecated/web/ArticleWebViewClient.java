/*
 * Turns link clicks inside an article WebView into listener callbacks instead of page loads.
 * Source and object pseudo-URLs carry a numeric id that parseLinkId extracts and passes to
 * startProfileActivity. Read-more links fire readMoreAction. Any other URL is left for the WebView
 * to load. The listener is optional and set through the setter; when it is null, recognized links
 * are still swallowed but nothing happens.
 */
package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleWebViewClient extends WebViewClient {

    protected static final String SOURCE_LINK = "http://source";
    protected static final String OBJECT_LINK = "http://object";
    protected static final String TOPIC_LINK = "http://topic";
    protected static final String IMAGE_LINK = "http://newsImage";
    protected static final String READ_MORE_LINK = "http://readmore";

    protected ArticleWebViewEventsListenerBase articleWebViewEventsListener;

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

        if (url.startsWith(SOURCE_LINK)) {
            final long sourceId = parseLinkId(url, SOURCE_LINK);
            if (sourceId > 0) {
                if (articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(sourceId, "source");
                }
            }
            // Consumed even when the id is 0 or no listener is set, so a pseudo-URL is never
            // loaded as a page.
            return true;
        } else if (url.startsWith(OBJECT_LINK)) {
            final long objectId = parseLinkId(url, OBJECT_LINK);
            if (objectId > 0) {
                if (articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(objectId, "object");
                }
            }
            return true;
        } else if (url.startsWith(READ_MORE_LINK)){

            if (articleWebViewEventsListener != null) {
                articleWebViewEventsListener.readMoreAction();
            }

            return true;
        }

        return false;
    }

    protected static long parseLinkId(final String url, final String prefix) {
        if (url.length() <= prefix.length()) {
            return 0;
        }
        try {
            return Long.parseLong(url.substring(prefix.length(), url.length() - 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setArticleWebViewEventsListener(final ArticleWebViewEventsListenerBase articleWebViewEventsListener) {
        this.articleWebViewEventsListener = articleWebViewEventsListener;
    }

    public ArticleWebViewEventsListenerBase getArticleWebViewEventsListener() {
        return articleWebViewEventsListener;
    }

}
