package com.torberel.news360app.utils;

import android.content.Context;
import android.net.Uri;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.GlobalDefs;

import java.net.URL;

/**
 * Builds OneLink share links: one URL that opens the article in the app where it is installed and
 * on the web otherwise, tagged with where the share came from.
 */
public class OneLinkBuilder {

    /**
     * mediaSource ("share") and campaign (the target app's name) tag the link for attribution. The
     * app opens the article page link; the web fallback is the article's sharing URL.
     */
    public static String createArticleLink(Context context, Headline headline, String mediaSource, String campaign) {
        URL articleUrl = GlobalDefs.getArticleUrl(headline.getId());
        Uri.Builder builder = Uri.parse(context.getString(R.string.onelink_url)).buildUpon()
                .appendQueryParameter("pid", mediaSource)
                .appendQueryParameter("c", campaign);
        if (articleUrl != null) {
            builder.appendQueryParameter("af_dp", articleUrl.toString());
        }
        if (headline.getSharingUrl() != null) {
            builder.appendQueryParameter("af_web_dp", headline.getSharingUrl());
        }
        return builder.build().toString();
    }
}
