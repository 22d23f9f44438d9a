/*
 * Stand-in for the Wootric survey SDK (not served; a survey service). It keeps the settings it is
 * given; survey() shows nothing, as the service that decides and serves surveys is absent.
 */
package com.wootric.androidsdk;

import android.app.Activity;

import com.wootric.androidsdk.objects.WootricCustomThankYou;

import java.util.HashMap;

public class Wootric {

    private String endUserEmail;
    private String endUserExternalId;
    private long endUserCreatedAt;
    private HashMap<String, String> properties;
    private WootricCustomThankYou customThankYou;

    private Wootric() {
    }

    public static Wootric init(Activity activity, String clientId, String accountToken) {
        return new Wootric();
    }

    public void setEndUserEmail(String email) {
        this.endUserEmail = email;
    }

    public void setEndUserExternalId(String externalId) {
        this.endUserExternalId = externalId;
    }

    public void setEndUserCreatedAt(long createdAtSeconds) {
        this.endUserCreatedAt = createdAtSeconds;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public void setSocialSharingColor(int colorResId) {
    }

    public void setScoreColor(int colorResId) {
    }

    public void setSurveyColor(int colorResId) {
    }

    public void setThankYouButtonBackgroundColor(int colorResId) {
    }

    public void setCustomThankYou(WootricCustomThankYou customThankYou) {
        this.customThankYou = customThankYou;
    }

    public void survey() {
    }
}
