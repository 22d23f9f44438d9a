/*
 * Shows a dialog that lists share targets and launches the one the user picks. showShareDialog
 * filters ShareHolder's list through needExcludeProvider, builds the views and then calls
 * loadShareDataIfNeeded. A click records selectedShareProvider, then either shows the blocker
 * while isShareDataLoading is true or calls performSharingIfNeeded, which dismisses the dialog and
 * shares. For an external provider, performSharing copies its intent and points it at the chosen
 * activity. It sets data for view actions, fills the subject and text for each kind of app through
 * buildShareIntent, starts the activity and notifies the listener. A News360 provider is only
 * passed to the listener. Subclasses change the loading hooks, URLs, email content, header and
 * exclusion rule.
 */
package com.torberel.news360app.controller.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.share.CustomShareAdapter;
import com.torberel.news360app.model.share.ExternalShareProvider;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.model.share.ShareHolder;
import com.torberel.news360app.model.share.ShareProvider;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.utils.OneLinkBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Share {

    /**
     * Built when the class loads through GApp.instance. Apps in this list get the headline title
     * and web-view URL instead of the sharing URL.
     */
    private static String[] PACKAGE_NAMES_TO_SHARE_ORIGINAL_LINK = new String[]{
            GApp.instance.getString(R.string.evernote_name),
            GApp.instance.getString(R.string.instapaper_package_name),
            GApp.instance.getString(R.string.pocket_package_name),
            GApp.instance.getString(R.string.readability_package_name)
    };

    public interface ShareListener {
        void shareWithNews360Selected(News360ShareProvider shareProvider, Headline headLine);
        void sharedForAppEvent(ResolveInfo info);
    }

    protected Activity activity;
    protected Headline headline;
    /**
     * Set on each list click; read by performSharingIfNeeded and isFacebookSelected.
     */
    protected ShareProvider selectedShareProvider;
    /**
     * Null before showShareDialog and after cancel, which is why every dialog method checks it
     * first.
     */
    protected Dialog dialog;
    protected View blockerView;
    protected ShareListener listener;

    TextView itemsListHeader;
    /**
     * Rebuilt for each performSharing call; buildShareIntent and fillInShareIntent write into it
     * and need it already set.
     */
    Intent shareIntent;
    View containerView;

    /**
     * Read only while the provider list is filtered, so it must be set before showShareDialog to
     * have any effect.
     */
    private boolean excludeNews360Providers;

    public Share(Activity activity, Headline headLine) {
        this.activity = activity;
        this.headline = headLine;
    }

    public Headline getHeadline() {
        return headline;
    }

    /**
     * Has no effect before showShareDialog, because there is no dialog yet to attach the listener
     * to.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public boolean isExcludeNews360Providers() {
        return excludeNews360Providers;
    }

    public void setExcludeNews360Providers(boolean excludeNews360Providers) {
        this.excludeNews360Providers = excludeNews360Providers;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike dismissDialog, this also drops the dismiss listener and the dialog itself. A late
     * performSharingIfNeeded then fails its dialog check and shares nothing.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.setOnDismissListener(null);
            dialog = null;
        }
    }

    public void showShareDialog() {
        final List<ShareProvider> shareItemsList = getShareProviders();

        // Each call builds a new dialog and replaces the one held in the field.
        dialog = new Dialog(activity, R.style.share_dialog_theme);
        dialog.setContentView(R.layout.dialog_base);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        containerView = dialog.findViewById(R.id.container_view);
        blockerView = dialog.findViewById(R.id.blocker_view);

        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        itemsListHeader = (TextView) dialog.findViewById(androidx.media.R.id.title);
        itemsListHeader.setTypeface(FontsManager.getInstance(activity).getDefaultTypeface(FontsManager.FontStyle.Regular));
        itemsListHeader.setText(getHeaderText());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same filtered list that is given to the adapter below,
                // so clicks and rows match.
                selectedShareProvider = shareItemsList.get(position);

                if (isShareDataLoading()) {
                    // Sharing waits here; the subclass's loader must call performSharingIfNeeded
                    // once its data is ready.
                    setBlockerViewVisible(true);
                } else {
                    performSharingIfNeeded();
                }
            }
        });
        listView.setAdapter(new CustomShareAdapter(activity, shareItemsList));
        // Must run after the header and container lookups above, since updateColors writes to both
        // views.
        updateColors();

        // Loading starts before the dialog is shown, so a callback may come before any click;
        // performSharingIfNeeded then waits for a selection.
        loadShareDataIfNeeded();

        dialog.show();
    }

    protected void performSharingIfNeeded() {
        // Dismissing first makes isShowing false, so a second call, such as from a late callback,
        // cannot share twice.
        if (dialog != null && dialog.isShowing() && selectedShareProvider != null && ! isShareDataLoading()) {
            dialog.dismiss();
            performSharing(selectedShareProvider);
        }
    }

    protected String getHeaderText() {
        return activity.getString(R.string.share_via);
    }

    protected List<ShareProvider> getShareProviders() {
        // Works on a copy, so removing items never changes the holder's shared list.
        List<ShareProvider> shareItemsList = new ArrayList<>(ShareHolder.getInstance().getShareList());
        // Walks backwards so that a removal does not shift the indices still to be checked.
        for (int index = shareItemsList.size() - 1; index >= 0; index--) {
            if (needExcludeProvider(shareItemsList.get(index))) {
                shareItemsList.remove(index);
            }
        }

        return shareItemsList;
    }

    protected boolean needExcludeProvider(ShareProvider provider) {
        // News360 providers are dropped when the flag is set or the resources say internal
        // providers are not supported; external providers always pass this base rule.
        boolean needExcludeNews360Providers =
                isExcludeNews360Providers()
                        ||
                        ! activity.getResources().getBoolean(R.bool.internal_share_providers_supported);

        return needExcludeNews360Providers && provider instanceof News360ShareProvider;
    }

    public void performSharing(ShareProvider shareProvider) {
        if(shareProvider instanceof ExternalShareProvider) {
            ExternalShareProvider item = (ExternalShareProvider) shareProvider;
            ResolveInfo info = item.resolveInfo;
            // Copies the provider's intent, so the extras added below do not build up on the
            // stored one.
            shareIntent = new Intent(item.intent);
            shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            if(Intent.ACTION_VIEW.equals(shareIntent.getAction())) {
                // View actions open the web-view URL, which subclasses may replace.
                shareIntent.setData(Uri.parse(getWebViewUrl(headline)));
            }

            buildShareIntent(headline, info);

            try {
                activity.startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {}

            if (listener != null) {
                listener.sharedForAppEvent(info);
            }

        } else if(shareProvider instanceof News360ShareProvider) {
            if(listener != null) {
                listener.shareWithNews360Selected((News360ShareProvider) shareProvider, headline);
            }
        }
    }

    protected boolean isShareDataLoading() {
        return false;
    }

    protected void loadShareDataIfNeeded() {
    }

    protected void setBlockerViewVisible(boolean show) {
        // INVISIBLE hides the blocker but keeps its space in the layout.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        blockerView.setVisibility(visibility);
    }

    protected String getEmailTitle(Headline headLine) {
        return headLine.getTitle();
    }

    protected Spanned getEmailText(Headline headLine, ResolveInfo info) {
        String shareVia = activity.getString(R.string.app_name);
        String sharingUrl = getSharingUrl(headLine, info);
        String emailFormat = "<br /> <b>%s</b><br /><a href=\"%s\"><![CDATA[%s]]></a> " +
                "<br /><br /> ";

        String emailFooter = String.format(Locale.US,
                "Shared via <a href=\"%s\">%s</a>",
                GlobalDefs.APP_SHARING_URL,
                shareVia);
        // With title T and URL U, the body is a bold T, a link U showing U, and then the footer
        // line.
        String emailBodyHtml = String.format(Locale.US,
                emailFormat + emailFooter, headLine.getTitle(), sharingUrl, sharingUrl);

        return Html.fromHtml(emailBodyHtml);
    }

    protected String getSharingUrl(Headline headLine, ResolveInfo info) {
        String sharingUrl;

        // When OneLink is on, the link is tagged with the target app's English label; otherwise
        // the headline's own sharing URL is used.
        if (GApp.instance.needShareOneLink()) {
            String appName = getNonLocalizedName(info);
            sharingUrl = OneLinkBuilder.createArticleLink(activity, headLine, "share", appName);
        } else {
            sharingUrl = headLine.getSharingUrl();
        }

        return sharingUrl;
    }

    private String getNonLocalizedName(ResolveInfo info) {
        PackageManager packageManager = activity.getPackageManager();
        // Returned when the package or its label cannot be found. The label is read under an
        // English locale, so it is the same whatever the device language.
        String appName = "unknown";
        try {
            Configuration configuration = new Configuration();
            configuration.locale = new Locale("en");
            // The target app's resources are loaded and then switched to the English locale only
            // for this lookup.
            Resources applicationResources = packageManager.getResourcesForApplication(info.activityInfo.applicationInfo.packageName);
            applicationResources.updateConfiguration(configuration, activity.getResources().getDisplayMetrics());

            appName = applicationResources.getString(info.activityInfo.applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {}
        return appName;
    }

    //Fills the share intent's subject and text for the chosen app
    protected void buildShareIntent(Headline headLine, ResolveInfo info) {
        String subject = null;
        CharSequence text = null;

        String name = info.activityInfo.packageName;

        // Extras are added only for ACTION_SEND; for other actions both values stay null and the
        // intent keeps what it copied.
        if(shareIntent.getAction().equals(Intent.ACTION_SEND)) {

            if (Arrays.asList(PACKAGE_NAMES_TO_SHARE_ORIGINAL_LINK).contains(name)) {
                subject = headLine.getTitle();
                text = getWebViewUrl(headLine);
            } else {
                // Worked out once here and shared by the mail, Twitter, Facebook and default
                // branches.
                String sharingUrl = getSharingUrl(headLine, info);

                if (isMail(name)) {
                    subject = getEmailTitle(headLine);
                    text = getEmailText(headLine, info);
                } else if (isTwitter(name)) {
                    // The room left for the title: 140, minus the URL length capped at 50, minus 1
                    // for the space. A 30-character URL leaves 109, so a 120-character title
                    // becomes its first 106 characters plus three dots.
                    int mTwitterAddonLenght = 140 - Math.min(sharingUrl.length(), 50) - 1;

                    String post;
                    if (headLine.getTitle().length() > mTwitterAddonLenght) {
                        //Truncate the title to fit, leaving room for the three dots
                        post = headLine.getTitle().substring(0, mTwitterAddonLenght - 3) + "...";
                    } else {
                        post = headLine.getTitle();
                    }

                    text = String.format(Locale.US, "%s %s", post, sharingUrl);
                } else if (isFacebook(name)) {
                    // Facebook gets the title as the subject and the bare URL as the text.
                    subject = headLine.getTitle();
                    text = sharingUrl;
                } else {
                    // Any other app gets the title and the URL, joined by one space.
                    text = String.format(Locale.US, "%s %s", headLine.getTitle(), sharingUrl);
                }
            }
        }

        fillInShareIntent(subject, text);
    }

    protected String getWebViewUrl(Headline headLine) {
        return headLine.getWebViewUrl();
    }

    protected boolean isFacebookSelected() {
        // False when nothing is selected or the selection is a News360 provider.
        if (selectedShareProvider instanceof ExternalShareProvider) {
            return isFacebook(((ExternalShareProvider) selectedShareProvider).resolveInfo.activityInfo.packageName);
        } else {
            return false;
        }
    }

    protected boolean isMail(String packageName) {
        // Matches the package name against ShareHolder's template lists through StringUtil; the
        // Twitter, Facebook and LinkedIn checks below work the same way.
        return StringUtil.isStringContainsAny(packageName, ShareHolder.MAIL_TEMPLATES);
    }

    protected boolean isTwitter(String packageName) {
        return StringUtil.isStringContainsAny(packageName, ShareHolder.TWITTER_TEMPLATES);
    }

    protected boolean isFacebook(String packageName) {
        return StringUtil.isStringContainsAny(packageName, ShareHolder.FACEBOOK_TEMPLATES);
    }

    protected boolean isLinkedIn(String packageName) {
        return StringUtil.isStringContainsAny(packageName, ShareHolder.LINKED_IN_TEMPLATES);
    }

    private void fillInShareIntent(String subject, CharSequence text) {
        // Null values are skipped, so any extras already in the copied intent are kept.
        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
     }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the views that showShareDialog looks up, so it must be called after the dialog has
     * been built.
     */
    public void updateColors() {
        int titleColor = getMainColorScheme().getDialogTitleColor();
        itemsListHeader.setTextColor(titleColor);

        Drawable backgroundDrawable = getMainColorScheme().getPopupMenuBgDrawable();
        containerView.setBackgroundDrawable(backgroundDrawable);
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(activity).getApplicationColorScheme().getMainColorScheme();
    }
}
