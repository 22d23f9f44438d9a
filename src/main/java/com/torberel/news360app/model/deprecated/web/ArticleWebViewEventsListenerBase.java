package com.torberel.news360app.model.deprecated.web;

/**
 * What the article web view clients report from the pseudo links of an article page.
 */
public interface ArticleWebViewEventsListenerBase {

    /**
     * A tag link was tapped: objectType is "source", "object" or "topic".
     */
    void startProfileActivity(long objectId, String objectType);

    /**
     * The "read more" link was tapped.
     */
    void readMoreAction();

    /**
     * Any other link, to be opened in a browser.
     */
    void startBrowserActivity(String url);
}
