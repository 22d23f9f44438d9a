package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;

public class OriginalWebViewClient extends ArticleWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        return checkUrl(webView, url);
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, String description, String failingUrl) {
        // Returns the view to the page before the failed load, then lets the default handling run.
        webView.goBack();
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    /*
     * Check whether URL is a topic, source or object link
     */
    private boolean checkUrl(final WebView view, final String url) {

        // Defaults to "object", so only source and topic links override the type.
        String objectType = "object";
        long linkObjectId = 0;
        try {
            if (url.startsWith(SOURCE_LINK)) {
                linkObjectId = Long.parseLong(url.substring(SOURCE_LINK.length(), url.length() - 1));
                objectType = "source";
            } else if (url.startsWith(OBJECT_LINK)) {
                linkObjectId = Long.parseLong(url.substring(OBJECT_LINK.length(), url.length() - 1));
            } else if (url.startsWith(TOPIC_LINK)) {
                linkObjectId = Long.parseLong(url.substring(TOPIC_LINK.length(), url.length() - 1));
                objectType = "topic";
            }
        } catch (Exception e) {
            linkObjectId = 0;
        }

        if (linkObjectId > 0) {
            onObjectLinkClick(linkObjectId, objectType);
            return true;
        }

        return onUrlLinkClick(view, url);
    }

    /*
     * On source/object/topic link click
     */
    protected void onObjectLinkClick(final long objectId, final String objectType) {
        if (articleWebViewEventsListener != null) {
            articleWebViewEventsListener.startProfileActivity(objectId, objectType);
        }
    }

    /*
     * On any other link click
     */
    protected boolean onUrlLinkClick(final WebView view, final String url) {

        return url.startsWith("file://");
    }

}
