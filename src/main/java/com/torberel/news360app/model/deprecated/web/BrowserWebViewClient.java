/*
 * Keeps every navigation out of the WebView. Source and object links go to the profile callback as
 * in the parent, read-more links get no special case, and any other URL is handed to the
 * listener's startBrowserActivity.
 */
package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;

public class BrowserWebViewClient extends ArticleWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

        if (url.startsWith(SOURCE_LINK)) {
            final long sourceId = parseLinkId(url, SOURCE_LINK);
            if (sourceId > 0) {
                if (articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(sourceId, "source");
                }
            }
            return true;
        } else if (url.startsWith(OBJECT_LINK)) {
            final long objectId = parseLinkId(url, OBJECT_LINK);
            if (objectId > 0) {
                if (articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(objectId, "object");
                }
            }
            return true;
        }

        if (articleWebViewEventsListener != null) {
            articleWebViewEventsListener.startBrowserActivity(url);
        }

        // Returning true for every URL means the WebView never navigates by itself, even when no
        // listener is set.
        return true;
    }

}
