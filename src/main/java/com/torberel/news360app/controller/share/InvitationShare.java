/*
 * Shows a share dialog that invites friends, using the invitation token from the user's profile.
 * showShareDialogIfNeeded stores the token, installs a listener that reports each external share
 * to statistics, and opens the base dialog. Opening the dialog triggers loadShareDataIfNeeded,
 * which asks InviteLinkBuilder for a short dynamic link through a completion callback. Until that
 * link arrives, picking a non-Facebook app shows the blocker view; the callback then stores the
 * link, hides the blocker and resumes the pending share. Facebook gets a deeplink built from the
 * token, LinkedIn a copy of the dynamic link with its query dots percent-encoded, and other apps
 * the dynamic link itself.
 */
package com.torberel.news360app.controller.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.model.share.ShareProvider;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.utils.InviteLinkBuilder;

import java.util.Locale;

public class InvitationShare extends Share {

    /**
     * Set only by showShareDialogIfNeeded, before showShareDialog runs, because both the
     * dynamic-link request and the Facebook deeplink read it.
     */
    private String token;
    /**
     * Stays null until the link callback runs; isShareDataLoading treats null as still loading.
     */
    private String dynamicLink;

    public InvitationShare(Activity activity) {
        // The placeholder headline carries only a title, so every URL this dialog shares comes
        // from the overrides below.
        super(activity, createInvitationShare(activity));
    }

    @Override
    protected void loadShareDataIfNeeded() {
        buildShortDynamicLink(new InviteLinkBuilder.DynamicLinkCompletion() {
            @Override
            public void onFinished(String link) {
                // Storing the link first makes isShareDataLoading false, so the
                // performSharingIfNeeded call below can go ahead.
                dynamicLink = link;

                setBlockerViewVisible(false);
                // Does nothing if no app has been picked yet or the dialog is gone; in that case
                // the next click shares straight away.
                performSharingIfNeeded();
            }
        });
    }

    @Override
    protected boolean isShareDataLoading() {
        // Facebook never waits, because its URL is the token deeplink and not the dynamic link.
        return ! isFacebookSelected() && dynamicLink == null;
    }

    private static Headline createInvitationShare(Context context) {
        String title = context.getString(R.string.invitation_social_text);

        Headline headline = new Headline();
        headline.setTitle(title);

        return headline;
    }

    @Override
    protected String getEmailTitle(Headline headLine) {
        return activity.getString(R.string.invitation_email_subject);
    }

    @Override
    protected Spanned getEmailText(Headline headLine, ResolveInfo info) {
        String inviteEmailText = activity.getString(R.string.invitation_email_text);

        // The same link fills both placeholders of the localized email template.
        return Html.fromHtml(String.format(Locale.US, inviteEmailText, dynamicLink, dynamicLink));
    }

    @Override
    protected boolean needExcludeProvider(ShareProvider provider) {
        // Keeps only tell-friends providers, and also applies the base rule for News360 providers.
        return
                ! provider.isTellFriends()
                        ||
                        super.needExcludeProvider(provider);
    }

    @Override
    protected String getHeaderText() {
        return activity.getString(R.string.invite_via);
    }

    @Override
    protected String getWebViewUrl(Headline headLine) {
        // Used for ACTION_VIEW data and for apps that receive the original link, so they all get
        // the dynamic link.
        return dynamicLink;
    }

    @Override
    protected String getSharingUrl(Headline headLine, ResolveInfo info) {
        String sharingUrl;

        String packageName = info.activityInfo.packageName;
        if (isFacebook(packageName)) {
            sharingUrl = getDeeplink();
        } else if (isLinkedIn(packageName)) {
            sharingUrl = getLinkedInDynamicLink();
        } else {
            sharingUrl = dynamicLink;
        }

        return sharingUrl;
    }

    private String getDeeplink() {
        return InviteLinkBuilder.createDeeplink(activity, token);
    }

    private void buildShortDynamicLink(InviteLinkBuilder.DynamicLinkCompletion completion) {
        InviteLinkBuilder.buildShortDynamicLink(activity, token, completion);
    }

    private String getLinkedInDynamicLink() {
        String linkedInDynamicLink = dynamicLink;

        // For example, a query of v=1.2 becomes v=1%2E2. The replace works on the whole link text,
        // and it leaves the link unchanged when there is no query.
        String queryPartOfLink = Uri.parse(dynamicLink).getEncodedQuery();
        if (queryPartOfLink != null) {
            String newLinkedInQueryPart = queryPartOfLink.replace(".", "%2E");
            linkedInDynamicLink = linkedInDynamicLink.replace(queryPartOfLink, newLinkedInQueryPart);
        }

        return linkedInDynamicLink;
    }

    public void showShareDialogIfNeeded(Profile profile) {
        // A null profile or a profile without a token means no dialog is shown at all.
        String token = getToken(profile);

        if (token != null) {
            this.token = token;

            setupListener();
            showShareDialog();
        }
    }

    private String getToken(Profile profile) {
        return profile != null ? profile.getInvitationToken() : null;
    }

    private void setupListener() {
        setListener(new Share.ShareListener() {
            @Override
            public void shareWithNews360Selected(News360ShareProvider shareProvider, Headline headLine) {
            }

            @Override
            public void sharedForAppEvent(ResolveInfo info) {
                String packageName = info.activityInfo.packageName;
                // Reports the package of the chosen app. The base class calls this after it tries
                // to start the share activity, even if that start failed.
                N360StatisticsDispatcher.getProxy(activity).invitationSent(packageName);
            }
        });
    }
}
