/*
 * Turns the app's statistics callbacks into Firebase Analytics events. Each overridden method maps
 * its enum or boolean arguments to fixed snake_case strings, puts them in a Bundle, and passes the
 * event name and Bundle to the private logEvent, which sends the event to Firebase and then writes
 * a developer log line. Many methods drop some of their arguments, such as hash ids, article ids,
 * URLs and view data, and send only the action or place. Enum lookups fall back to a default
 * string, or skip the event when a place, font or service has no mapping. The FirebaseAnalytics
 * instance is obtained once in the constructor and every event goes through it.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.Date;
import java.util.Locale;

public class N360FirebaseStatistics extends N360StatisticsBase {

    private static final String FIREBASE_TAG = "Firebase_news360";
    /**
     * Set once in the constructor and never reassigned; every tracking method reaches Firebase
     * through this field, directly or via logEvent.
     */
    private FirebaseAnalytics firebase;

    public N360FirebaseStatistics(Context context) {
        super(context);

        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        // Forwards a null screen class, which makes no difference because the three-argument
        // overload ignores its screenClass anyway.
        trackScreen(activity, screenName, null);
    }

    @Override
    public void trackScreen(Activity activity, String screenName, String screenClass) {
        // The screenClass argument is not forwarded; Firebase always receives null in its place,
        // so only the activity and screen name are reported.
        firebase.setCurrentScreen(activity, screenName, null);
    }

    @Override
    public void setUserId(String userId) {
        firebase.setUserId(userId);
    }

    @Override
    public void navigationTabPress(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        logEvent("navigation_tab_pressed", bundle);
    }

    @Override
    public void signIn(boolean isRegister) {
        // Sign-up and sign-in share one callback; the flag only chooses the event name, and no
        // parameters are attached.
        logEvent(isRegister ? "sign_up" : "sign_in", null);
    }

    @Override
    public void signOut() {
        logEvent("sign_out", null);
    }

    @Override
    public void themeDelete(String hashId, ThemePlace themePlace) {
        // The hashId is not reported; only the place where the theme was removed goes into the
        // event.
        trackThemeAction("delete_theme", themePlace);
    }

    @Override
    public void themeAdd(String hashId, String name, ThemePlace themePlace) {
        trackThemeAction("add_theme", themePlace);
    }

    /**
     * Shared by theme add and delete: the event name is the action itself and the Bundle holds a
     * single "place" value.
     */
    private void trackThemeAction(String action, ThemePlace themePlace) {

        String place = getThemePlaceName(themePlace);

        Bundle bundle = new Bundle();
        bundle.putString("place", place);

        logEvent(action, bundle);
    }

    private String getThemePlaceName(ThemePlace themePlace) {
        // A null themePlace makes this switch throw NullPointerException, while an enum value with
        // no case falls through to "undefined" below.
        switch (themePlace) {
            case ThemePlaceIntro:
                return "intro";
            case ThemePlaceExplore:
                return "explore";
            case ThemePlaceTag:
                return "tag";
            case ThemePlaceSearch:
                return "search";
            case ThemePlaceMenu:
            return "menu";
            case ThemePlaceSoccerHome:
                return "soccer_home";
            case ThemePlaceSoccerTeam:
                return "soccer_team";
            case ThemePlaceSoccerLeague:
                return "soccer_league";
            case ThemePlaceFeed:
                return "feed";
            case ThemePlaceSettings:
                return "settings";
            case ThemePlaceActionPromo:
                return "action_promo";
            case ThemePlaceSoccerMatch:
                return "soccer_match";
            case ThemePlaceSoccerRecommendations:
                return "soccer_recommendations";
            case ThemePlaceSoccerProfile:
                return "soccer_profile";
            case ThemePlaceSoccerLeagueTeams:
                return "soccer_league_teams";
            case ThemePlaceArticle:
                return "article";
            case ThemePlaceArticleRelated:
                return "article_related";
        }

        // Reached for any ThemePlace value not listed above, so new enum values are still logged,
        // just under this generic place.
        return "undefined";
    }

    @Override
    public void premiumLandingOpen(PremiumLandingOpenPlace place) {

        // Stays null for any place without a case, and then the check below skips logging
        // altogether instead of sending an unknown place.
        String placeString = null;
        switch (place) {
            case PremiumIntroductionCard:
                placeString = "premium_introduction_card";
                break;
            case Settings:
                placeString = "settings";
                break;
            case SubscriptionCard:
                placeString = "subscription_card";
                break;
            case SubscriptionExpiringCard:
                placeString = "subscription_expiring_card";
                break;
            case PremiumFeaturePopup:
                placeString = "premium_feature_popup";
                break;
            case Advertisement:
                placeString = "advertisement";
                break;
        }

        if (placeString != null) {
            Bundle bundle = new Bundle();
            bundle.putString("place", placeString);
            logEvent("premium_landing_open", bundle);
        }
    }

    @Override
    public void premiumPopUpOpen(PremiumPopUpOpenPlace place) {

        String placeString = null;
        // Only the TTS place is mapped, so any other popup place produces no event at all.
        switch (place) {
            case TTS:
                placeString = "tts";
                break;
        }

        if (placeString != null) {
            Bundle bundle = new Bundle();
            bundle.putString("place", placeString);
            logEvent("premium_popup_open", bundle);
        }
    }

    @Override
    public void pressSubscription(String subscriptionId) {

        Bundle bundle = new Bundle();
        bundle.putString("product_id", subscriptionId);
        logEvent("premium_subscribe", bundle);
    }

    @Override
    public void ttsOpenAudio(TTSOpenEventPlace place) {

        // Each case sets both strings together, so both are either filled or left null.
        String placeString = null;
        String eventName = null;
        switch (place) {
            case Feed:
                placeString = "feed";
                eventName = "tts_open_audio_feed";
                break;
            case Article:
                placeString = "story";
                eventName = "tts_open_audio_story";
                break;
            case Popup:
                placeString = "premium_popup";
                eventName = "tts_open_audio_premium_popup";
                break;
        }

        // Two events are logged per call: the generic "tts_open_audio" carrying the place, then a
        // place-specific event with no parameters; for example Article gives "tts_open_audio" with
        // place "story" followed by "tts_open_audio_story".
        if (placeString != null && eventName != null) {

            Bundle bundle = new Bundle();
            bundle.putString("place", placeString);
            logEvent("tts_open_audio", bundle);

            logEvent(eventName, null);
        }
    }

    @Override
    public void ttsPlayStoryError() {

        logEvent("tts_play_story_error", null);
    }

    @Override
    public void ttsSummarySwitch(boolean isOn) {

        Bundle bundle = new Bundle();
        bundle.putString("value", isOn ? "on" : "off");
        logEvent("tts_summary_switch", bundle);
    }

    @Override
    public void ttsTextSwitch(boolean isOn) {

        Bundle bundle = new Bundle();
        bundle.putString("value", isOn ? "on" : "off");
        logEvent("tts_fulltext_switch", bundle);
    }

    @Override
    public void ttsButtonPressed(TTSPlayerButtonType buttonType) {

        String eventName = null;
        // Only Next and Prev map to events; any other button type leaves eventName null and
        // nothing is logged.
        switch (buttonType) {
            case Next:
                eventName = "tts_next_clicked";
                break;
            case Prev:
                eventName = "tts_prev_clicked";
                break;
        }

        if (eventName != null) {
            logEvent(eventName, null);
        }
    }

    @Override
    public void ttsPlayStoryStart(boolean isBackgroundMode) {

        // The foreground event is always logged, so a background start is counted twice: once as
        // "tts_play_story" and once as "tts_play_story_background".
        logEvent(ttsPlayEventName(false), null);

        if (isBackgroundMode) {
            logEvent(ttsPlayEventName(true), null);
        }
    }

    @Override
    public void impression(ArticlePlace articlePlace, long articleId, Date viewTime, ArticleViewData viewData) {

        // All arguments are ignored; Firebase only receives a bare count of impressions.
        logEvent("article_impression", null);
    }

    @Override
    public void share(String service, ArticlePlace articlePlace) {

        // A null service skips the event entirely instead of sending a share with no destination.
        if (service != null) {

            String place = getArticlePlaceName(articlePlace);
            Bundle bundle = new Bundle();
            bundle.putString("place", place);
            bundle.putString("service", service);
            logEvent("share", bundle);
        }
    }

    @Override
    public void save(boolean isSave, ArticlePlace articlePlace, ArticleViewData viewData, long articleId) {

        // Save and unsave become separate event names; the article id and view data are not sent.
        String action = isSave ? "save" : "unsave";
        logHeadlineAction(action, articlePlace);
    }

    @Override
    public void like(boolean isLike, ArticlePlace articlePlace, ArticleViewData viewData, long articleId) {

        String action = isLike ? "like" : "unlike";
        logHeadlineAction(action, articlePlace);
    }

    @Override
    public void dislike(boolean isDislike, ArticlePlace articlePlace, ArticleViewData viewData, long articleId) {

        String action = isDislike ? "dislike" : "undislike";
        logHeadlineAction(action, articlePlace);
    }

    @Override
    public void mute(boolean isMute, ThemePlace themePlace, String hashId) {

        // The hashId is ignored; only the theme place is attached, and the flag picks between
        // "mute" and "unmute".
        String place = getThemePlaceName(themePlace);

        Bundle bundle = new Bundle();
        bundle.putString("place", place);

        logEvent(isMute ? "mute" : "unmute", bundle);
    }

    /**
     * Used by save, like, dislike and the action menu: the action string becomes the event name
     * and the article place the only parameter.
     */
    private void logHeadlineAction(String action, ArticlePlace articlePlace) {

        String place = getArticlePlaceName(articlePlace);

        Bundle bundle = new Bundle();
        bundle.putString("place", place);

        logEvent(action, bundle);
    }

    @Override
    public void openActionMenu(ArticlePlace articlePlace) {

        logHeadlineAction("open_action_menu", articlePlace);
    }

    @Override
    public void openArticle(ArticlePlace articlePlace, String articleUrl, ArticleOpenData openData, ArticleViewData viewData) {

        // Only the place is reported; the URL, open data and view data passed in are not used.
        String action = "article_opened";
        String place = getArticlePlaceName(articlePlace);
        Bundle bundle = new Bundle();
        bundle.putString("place", place);
        logEvent(action, bundle);
    }

    @Override
    public void readEnd(ArticlePageViewState state, long articleId, Date viewTime, float readPercent) {

        // None of the arguments are used; the event only marks that a read ended.
        String action = "article_read_end";
        logEvent(action, null);
    }

    /**
     * PAGING is reported as "swipe" and MORE_COVERAGE as "more_coverage", unlike
     * N360InternalStatistics, which uses "paging" and "more"; a null place throws
     * NullPointerException from the switch.
     */
    private String getArticlePlaceName(ArticlePlace articlePlace) {
        switch (articlePlace) {
            case FEED:
                return "feed";
            case RELATED:
                return "related";
            case SEARCH:
                return "search";
            case MORE_COVERAGE:
                return "more_coverage";
            case SAVED:
                return "saved";
            case WIDGET:
                return "widget";
            case PUSH:
                return "push";
            case ARTICLE:
                return "article";
            case PAGING:
                return "swipe";
        }

        return "undefined";
    }

    @Override
    public void updateColorMode(ColorModeType colorModeType) {

        String scheme = getColorModeName(colorModeType);

        Bundle bundle = new Bundle();
        bundle.putString("scheme", scheme);

        logEvent("color_mode", bundle);
    }

    /**
     * LightWhite maps to "default", the same string as the fallback below, so the two cannot be
     * told apart in reports.
     */
    private String getColorModeName(ColorModeType colorModeType) {
        switch (colorModeType) {
            case LightWhite:
                return "default";
            case DarkBlue:
                return "night";
            case LightSepia:
                return "sepia";
            case LightBlue:
                return "light_blue";
            case DarkGray:
                return "night_gray";
            case DarkBlack:
                return "pure_black";
        }

        // Unlisted color modes are reported as "default" rather than skipped.
        return "default";
    }

    @Override
    public void updateColorSchemeUpdateMode(SettingsManager.ColorSchemeMode colorModeType) {

        String mode = getColorSwitchingModeName(colorModeType);

        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);

        logEvent("color_switching_mode_changed", bundle);
    }

    private String getColorSwitchingModeName(SettingsManager.ColorSchemeMode colorModeType) {
        switch (colorModeType) {
            case AlwaysLight:
                return "always_light";
            case AlwaysDark:
                return "always_dark";
            case CustomTime:
                return "custom_time";
        }

        // Unlisted modes are reported as "always_light", indistinguishable from a real AlwaysLight
        // choice.
        return "always_light";
    }

    @Override
    public void updateFont(FontsManager.FontFamily fontFamily, boolean isHeadline) {

        String fontName = getFontName(fontFamily);

        // getFontName returns null for families without a case, and such font changes are not
        // logged.
        if (fontName != null) {

            Bundle bundle = new Bundle();
            bundle.putString("font", fontName);
            // The flag records whether the headline font or the story text font changed.
            bundle.putString("section", isHeadline ? "headline" : "story_text");

            logEvent("font_changed", bundle);
        }
    }

    private String getFontName(FontsManager.FontFamily fontFamily) {
        switch (fontFamily) {
            case Rubik:
                return "rubik";
            case Proxima:
                return "proxima_nova";
            case Lora:
                return "lora";
            case Vollkorn:
                return "vollkorn";
            case Nunito:
                return "nunito";
            case Lato:
                return "lato";
            case OpenDyslexic:
                return "open_dyslexic";
        }

        // Null signals an unmapped font family, which makes updateFont drop the event.
        return null;
    }

    @Override
    public void openSummary() {

        logEvent("summary_opened", null);
    }

    @Override
    public void openSoccerLeague(String league, ThemePlace themePlace) {

        Bundle bundle = new Bundle();
        // The league name is sent exactly as given, together with the theme place it was opened
        // from.
        bundle.putString("name", league);
        bundle.putString("place", getThemePlaceName(themePlace));
        logEvent("open_soccer_league", bundle);

    }

    @Override
    public void openSoccerTeam(String team, ThemePlace themePlace) {

        Bundle bundle = new Bundle();
        bundle.putString("name", team);
        bundle.putString("place", getThemePlaceName(themePlace));
        logEvent("open_soccer_team", bundle);

    }

    @Override
    public void openSoccerHome(ThemePlace themePlace) {

        Bundle bundle = new Bundle();
        bundle.putString("place", getThemePlaceName(themePlace));
        logEvent("open_soccer_home", bundle);
    }

    @Override
    public void openSoccerMatch(ThemePlace themePlace) {

        Bundle bundle = new Bundle();
        bundle.putString("place", getThemePlaceName(themePlace));
        logEvent("open_soccer_match", bundle);
    }

    @Override
    public void showActionPromoCard(String actionTitle) {

        Bundle bundle = new Bundle();
        bundle.putString("type", actionTitle);
        logEvent("shown_action_promo", bundle);
    }

    @Override
    public void personalizeService(PersonalizationService service, PersonalizationPlace place) {

        String serviceName = getServiceName(service);
        // getServiceName returns null for services without a case, and those personalizations are
        // not logged; a null service throws from its switch.
        if (serviceName != null) {

            Bundle bundle = new Bundle();
            // Any place other than Intro, including null, is reported as "explore", since the ==
            // comparison cannot throw.
            String placeName = place == PersonalizationPlace.PersonalizationPlaceIntro ? "intro" : "explore";
            bundle.putString("account", serviceName);
            bundle.putString("place", placeName);
            logEvent("personalize", bundle);
        }
    }

    private String getServiceName(PersonalizationService service) {
        switch (service) {
            case PersonalizationServiceFacebook:
                return "facebook";
            case PersonalizationServiceTwitter:
                return "twitter";
            case PersonalizationServiceEvernote:
                return "evernote";
            case PersonalizationServiceGooglePlus:
                // The name keeps the plus sign as part of the reported string.
                return "google+";
        }

        return null;
    }

    @Override
    public void introStart() {

        logEvent("intro_started", null);
    }

    @Override
    public void buildProfile(int sectionCount) {

        Bundle bundle = new Bundle();
        // The count is sent as a string, for example 12 becomes "12".
        bundle.putString("section_count", Integer.toString(sectionCount));
        logEvent("build_news360", bundle);
    }


    @Override
    public void invitationSharingOpen(InvitationSharingOpenPlace place) {

        // Left null for unmapped places, and the check below then skips the event.
        String placeString = null;
        switch (place) {
            case Settings:
                placeString = "settings";
                break;
            case AcceptedInvitationCard:
                placeString = "accepted_invitation_card";
                break;
            case InvitationCard:
                placeString = "invitation_card";
                break;
            case PremiumLanding:
                placeString = "premium_landing";
                break;
            case SubscriptionExpiringCard:
                placeString = "subscription_expiring_card";
                break;
        }

        if (placeString != null) {
            Bundle bundle = new Bundle();
            bundle.putString("place", placeString);
            logEvent("invitation_sharing_open", bundle);
        }
    }

    @Override
    public void invitationSent(String service) {

        Bundle bundle = new Bundle();
        // The service is sent unchanged under the "destination" key, with no null check.
        bundle.putString("destination", service);
        logEvent("invitation_sent", bundle);
    }

    @Override
    public void invitationOpen() {

        logEvent("invitation_open", null);
    }

    /**
     * The event is sent to Firebase first and then echoed to the developer log, including the
     * Bundle's contents when there is one.
     */
    private void logEvent(String event, Bundle bundle) {

        firebase.logEvent(event, bundle);

        if (bundle != null) {
            DeveloperLog.i(FIREBASE_TAG, String.format(Locale.US, "Firebase event: %s\n\tparams: %s", event, bundle.toString()));
        } else {
            DeveloperLog.i(FIREBASE_TAG, String.format(Locale.US, "Firebase event: %s", event));
        }
    }

    /**
     * Keeps both play-event names in one place; ttsPlayStoryStart calls it once for the foreground
     * name and again for the background name.
     */
    private String ttsPlayEventName(boolean background) {
        return background ? "tts_play_story_background" : "tts_play_story";
    }
}
