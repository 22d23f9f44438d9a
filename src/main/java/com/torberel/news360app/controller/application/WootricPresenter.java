/*
 * Configures and shows an in-app customer-satisfaction survey through the Wootric SDK. startSurvey
 * calls initialize, which creates the SDK instance with a client id and account token read from
 * string resources. It then sets the end-user identity and custom properties from the Profile and
 * the SettingsManager singleton, the survey colors and the thank-you text. Only after all of that
 * is the survey launched, so the configuration applies to the survey shown.
 */
package com.torberel.news360app.controller.application;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;
import com.wootric.androidsdk.Wootric;
import com.wootric.androidsdk.objects.WootricCustomThankYou;

import java.util.HashMap;

public class WootricPresenter {
    public void startSurvey(FragmentActivity parentActivity, Profile profile) {
        Wootric wootric = initialize(parentActivity, profile);

        boolean isDevVersion = GlobalDefs.isDevVersion;

        wootric.survey();
    }

    // Wootric itself
    private Wootric initialize(FragmentActivity parentActivity, Profile profile) {
        Resources resources = parentActivity.getResources();
        Wootric wootric = Wootric.init(
                parentActivity,
                resources.getString(R.string.wootric_client_id),
                resources.getString(R.string.wootric_account_token));

        initializeUserProperties(parentActivity, wootric, profile);
        initializeColors(parentActivity, wootric);
        initializeCustomThankYouScreen(parentActivity, wootric);

        return wootric;
    }

    // user properties
    private void initializeUserProperties(Context context, Wootric wootric, Profile profile) {
        // Gets the shared singleton; the Context only matters if this is the first call.
        SettingsManager settingsManager = SettingsManager.getInstance(context);

        wootric.setEndUserEmail(getEmail(profile, settingsManager));
        wootric.setEndUserExternalId(settingsManager.getUID());
        // The stored first-launch value is divided by 1000 before being passed, so 5000 becomes 5.
        wootric.setEndUserCreatedAt(settingsManager.getFirstLaunchDate() / 1000);
        wootric.setProperties(getCustomProperties(context, settingsManager, profile));
    }

    private HashMap<String, String> getCustomProperties(Context context, SettingsManager settingsManager, Profile profile) {
        // Every value is a string label; for example, a phone with push disabled gives Device
        // "Phone" and PushEnabled "No".
        HashMap<String, String> properties = new HashMap<>();
        properties.put("OS", "Android");
        properties.put("SigninType", getSignInString(settingsManager.getUserSignIn()));
        properties.put("Device", DeviceManager.getInstance(context).isSmartphone() ? "Phone" : "Tablet");
        properties.put("PushEnabled", settingsManager.isPushEnabled() ? "Yes" : "No");
        // The survey is tagged with the name of the profile's edition.
        properties.put("Edition", profile.getEdition().getName());

        return properties;
    }

    private String getSignInString(SettingsManager.SignIn sign) {
        // Facebook, Twitter, Google and mail sign-ins map to readable labels. Any other SignIn
        // value falls through to "None".
        switch (sign) {
            case FACEBOOK:
                return "Facebook";
            case TWITTER:
                return "Twitter";
            case GOOGLE_ID:
                return "Google";
            case MAIL:
                return "Email";
            default:
                break;
        }
        return "None";
    }

    /**
     * Uses the first available source: the user's account email, then the profile's digest email,
     * then an address built from the stored UID so the survey always receives an email.
     */
    private String getEmail(Profile profile, SettingsManager settingsManager) {
        User user = profile.getUser();

        if (user.getEmail() != null) {
            return user.getEmail();
        }

        if (profile.getDigestEmail() != null) {
            return profile.getDigestEmail();
        }

        return settingsManager.getUID() + "@anonym.com";
    }

    // custom colors
    private void initializeColors(Context context, Wootric wootric) {
        // Resource ids are passed, not resolved color values. All four elements use the same
        // accent color.
        wootric.setSocialSharingColor(R.color.accent_color);
        wootric.setScoreColor(R.color.accent_color);
        wootric.setSurveyColor(R.color.accent_color);
        wootric.setThankYouButtonBackgroundColor(R.color.accent_color);
    }

    // custom thank you screen
    private void initializeCustomThankYouScreen(Context context, Wootric wootric) {
        Resources resources = context.getResources();
        // Only the thank-you title text is customised; every other field of the thank-you screen
        // keeps the SDK's defaults.
        WootricCustomThankYou custom = new WootricCustomThankYou();
        custom.setText(resources.getString(R.string.wootric_thankyou_title));

        wootric.setCustomThankYou(custom);
    }
}
