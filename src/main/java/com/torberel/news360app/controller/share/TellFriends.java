/*
 * Shares a fixed message about the app: the headline's title is the tell-friends text, and both
 * its URLs are the app sharing URL. Only tell-friends providers are listed. Email gets its own
 * subject and a one-line HTML body, and the header names the app. The loading hooks are not
 * overridden, so a click shares at once.
 */
package com.torberel.news360app.controller.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.text.Spanned;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.share.ShareProvider;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class TellFriends extends Share {

    public TellFriends(Activity activity) {
        super(activity, createTellFriendsHeadline(activity));
    }

    private static Headline createTellFriendsHeadline(Context context) {
        Headline headline = new Headline();
        headline.setTitle(context.getString(R.string.tell_friends_text));
        headline.setWebViewUrl(GlobalDefs.APP_SHARING_URL);
        // Setting both URLs means view actions, original-link apps and non-OneLink shares all
        // point at the same address.
        headline.setSharingUrl(GlobalDefs.APP_SHARING_URL);

        return headline;
    }

    @Override
    protected String getEmailTitle(Headline headLine) {
        return activity.getString(R.string.tell_friends_subject);
    }

    @Override
    protected Spanned getEmailText(Headline headLine, ResolveInfo info) {
        // Reads the headline's URL directly instead of calling getSharingUrl, so email never gets
        // a OneLink link; other apps still can through the base class. With title T and URL U the
        // body is T, a dash, then a link U showing U.
        String sharingUrl = headLine.getSharingUrl();
        String emailBodyHtml =
                String.format(Locale.US, "%s - <a href=\"%s\">%s</a>",
                        headLine.getTitle(),
                        sharingUrl,
                        sharingUrl);
        return Html.fromHtml(emailBodyHtml);
    }

    @Override
    protected boolean needExcludeProvider(ShareProvider provider) {
        // Same rule as the invitation dialog: only tell-friends providers stay, and the base
        // News360 rule still applies.
        return
                ! provider.isTellFriends()
                        ||
                        super.needExcludeProvider(provider);
    }

    @Override
    protected String getHeaderText() {
        String appName = activity.getString(R.string.app_name);
        // The app's name fills the placeholder in the header string.
        return activity.getString(R.string.tell_friends_about, appName);
    }
}
