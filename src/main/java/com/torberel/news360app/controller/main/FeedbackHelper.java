/*
 * Opens rating, criticism, feedback and rate-after-update dialogs, sends feedback mail, and opens
 * the app's store page. Subclasses supply the dialog UI through the four *Internal hooks. The
 * public final wrappers call those hooks and then record "shown" flags in SettingsManager, so a
 * subclass cannot skip that bookkeeping. Store and mail intents are built from string resources
 * formatted with the package name or with device details.
 */
package com.torberel.news360app.controller.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.core.app.ShareCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

public abstract class FeedbackHelper {

    /**
     * Holds the Activity that is used as the Context and that starts the store intents.
     */
    private Activity activity;

    protected abstract void showRateDialogInternal();
    protected abstract void showCriticismDialogInternal();
    protected abstract void showFeedbackDialogInternal();
    protected abstract void showRateAfterUpdateDialogInternal();

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    protected Context getContext() {
        return activity;
    }

    /**
     * The feedback dialog also sets the rate-after-update flag, so once feedback has been shown
     * both flags are stored as true.
     */
    public final void showFeedbackDialog() {
        showFeedbackDialogInternal();
        getSettings().setShowedHelp("ShowedFeedbackDialog", true);
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    public final void showRateDialog() {
        showRateDialogInternal();
    }

    public final void showCriticismDialog() {
        showCriticismDialogInternal();
    }

    public final void showRateAfterUpdateDialog() {
        showRateAfterUpdateDialogInternal();
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    /**
     * Any exception from launching, such as a device with no app able to handle the store link, is
     * swallowed, so the rate action then does nothing visible.
     */
    private void startActivity(Intent intent) {
        try {
            activity.startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    protected String getString(int resourceId) {
        return getContext().getString(resourceId);
    }

    public SettingsManager getSettings() {
        return SettingsManager.getInstance(getContext());
    }

    private DeviceManager getDevice() {
        return DeviceManager.getInstance(getContext());
    }

    /**
     * This is an empty hook that subclasses may override to rebuild their dialogs.
     */
    public void onConfigurationChanged() {

    }

    public void rateApplication() {
        // Only the two listed markets are handled; any other GlobalDefs.MARKET value makes this
        // method do nothing.
        if (GlobalDefs.MARKET == GlobalDefs.Market.AndroidMarket) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(getMarketUri(activity));
            startActivity(intent);
        } else if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore) {
            // The package name is placed into the format placeholder of the Amazon link resource;
            // Locale.US keeps the formatting independent of the device locale.
            String format = String.format(Locale.US, getString(R.string.amazonMarketLink), getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * This method is static, so a store Uri can be built from any Context without a helper
     * instance.
     */
    public static Uri getMarketUri(Context context) {
        String uri = getMarketLink(context);
        return Uri.parse(uri);
    }

    private static String getMarketLink(Context context) {
        Resources res = context.getResources();
        return String.format(Locale.US, res.getString(R.string.marketLink), context.getPackageName());
    }

    /**
     * The chooser is launched through ShareCompat rather than through the private startActivity,
     * so a failure here is not caught.
     */
    public void openFeedBackMail() {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setType("message/rfc822");
        builder.addEmailTo(GlobalDefs.FEEDBACK_MAIL);
        builder.setSubject(getString(R.string.settings_feedback_mail_title));
        builder.setText(getFeedbackMailBody());
        builder.setChooserTitle(R.string.send_via);
        builder.startChooser();
    }

    private String getFeedbackMailBody() {
        String appVersion = getDevice().appVersionName;
        String deviceName = getDevice().getFullModelName();
        String uid = getSettings().getUID();
        String systemVersion = getDevice().osFull;

        String template = getResources().getString(R.string.settings_feedback_mail_body);

        // The template's placeholders must match this argument order: version, device model, OS
        // version and then UID.
        return String.format(Locale.US, template, appVersion, deviceName, systemVersion, uid);
    }
}
