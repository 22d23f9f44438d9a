package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;

/**
 * Keeps every link out of the WebView: profile links go to the profile callback, the rest to the
 * browser callback.
 */
public class BrowserWebViewClient extends ArticleWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

        if (url.startsWith(SOURCE_LINK)) {
            long sourceId;
            try {
                sourceId = Long.parseLong(url.substring(SOURCE_LINK.length(), url.length() - 1));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                sourceId = 0;
            }
            if (sourceId > 0) {
                if (articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(sourceId, "source");
                }
            }
            return true;
        } else if (url.startsWith(OBJECT_LINK)) {
            long objectId;
            try {
                objectId = Long.parseLong(url.substring(OBJECT_LINK.length(), url.length() - 1));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                objectId = 0;
            }
            if (objectId > 0) {
                if (articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(objectId, "object");
                }
            }
            return true;
        }

        if (articleWebViewEventsListener != null) {
            // Read-more links land here too, since only source and object links are matched above.
            articleWebViewEventsListener.startBrowserActivity(url);
        }

        return true;
    }

}
