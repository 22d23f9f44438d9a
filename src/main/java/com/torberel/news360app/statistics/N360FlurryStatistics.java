/*
 * Forwards the app's analytics hooks to the Flurry SDK. Each overridden method turns its arguments
 * into a Flurry event name and an optional map of string parameters, using private lookup helpers
 * to map enums to fixed labels. Most hooks end in the private logEvent. That method picks the
 * Flurry overload with or without parameters, echoes the event to the developer log and catches
 * exceptions, so a failing Flurry call is logged instead of thrown. Session start and end, the
 * user id, page views and errors use their own FlurryAgent calls. Text-to-speech playback is
 * measured with Flurry timed events that ttsPlayStoryStart opens and ttsPlayStoryStop ends.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class N360FlurryStatistics extends N360StatisticsBase {
    /**
     * Tag attached to every developer log line written here, both the event echoes and the caught
     * statistics exceptions.
     */
    private static final String FLURRY_TAG = "Flurry_news360";

    public  N360FlurryStatistics(Context context){
        super(context);
    }

    @Override
    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    @Override
    public void startTracking(Context context) {
        // Opens the Flurry session for this context; stopTracking pairs with it through the
        // matching onEndSession call.
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void startSession(String version) {
        // Logs an App Launch event carrying the version string; it does not open the Flurry
        // session, which is done in startTracking.
        Map<String, String> params = new HashMap<>();
        params.put("version", version);
        logEvent("App Launch", params);
    }

    @Override
    public void stopTracking(Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        // Delegates with a null previous screen, so the Page View event carries only the Page
        // parameter.
        this.trackScreen(activity, screenName, null);
    }

    @Override
    public void trackScreen(Activity activity, String screenName, String prevScreen) {
        // Bumps Flurry's own page-view counter and then logs a separate Page View event. For
        // screenName "Feed" and prevScreen "Menu" the params are {Page=Feed, From=Menu}; From is
        // left out when prevScreen is null.
        FlurryAgent.onPageView();
        Map<String, String> params = new HashMap<>();
        params.put("Page", screenName);
        if (prevScreen != null) {
            params.put("From", prevScreen);
        }
        logEvent("Page View", params);
    }

    @Override
    public void firstGuidReceived(String uid) {
        // Each value is added only when it is non-null, so the First App Launch event holds
        // between zero and four parameters, and an empty map is still sent if all of them are
        // null.
        DeviceManager dm = DeviceManager.getInstance(getContext());
        Map<String, String> params = new HashMap<>();
        if (dm.appVersionName != null) {
            params.put("version", dm.appVersionName);
        }
        if (dm.osVersion != null) {
            params.put("OS", dm.osVersion);
        }
        if (uid != null) {
            params.put("UID", uid);
        }
        if (dm.getFullModelName() != null) {
            params.put("Device", dm.getFullModelName());
        }
        logEvent("First App Launch", params);
    }

    @Override
    public void navigationTabPress(String in) {
        Map<String, String> params = new HashMap<>();
        params.put("Title", in);
        logEvent("Navigation Tab Pressed", params);
    }

    @Override
    public void enrollExperiment(String name, String branchName) {
        // A missing experiment name or branch drops the event entirely.
        if (name == null || branchName == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The experiment name itself becomes the parameter key. Enrolling name "onboarding" in
        // branch "B" logs AB Group with {onboarding=B}, so each experiment shows up as its own
        // parameter.
        params.put(name, branchName);
        logEvent("AB Group", params);
    }

    @Override
    public void share(String to, N360Statistics.ArticlePlace articlePlace) {
        String fromString = getArticlePlaceName(articlePlace);
        // Without a destination nothing is logged.
        if (to == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("from", fromString);
        params.put("Destination", to);
        logEvent("Share", params);
    }

    @Override
    public void save(boolean active, N360Statistics.ArticlePlace articlePlace, N360Statistics.ArticleViewData articleViewData, long articleId) {
        // Only the action name and the article place reach Flurry; the view data and article id
        // are not part of this event. For example, active=true from SAVED logs Save with
        // {from=saved}.
        String action = "Unsave";
        if (active) {
            action = "Save";
        }
        logAction(action, articlePlace);
    }

    @Override
    public void like(boolean active, N360Statistics.ArticlePlace articlePlace, N360Statistics.ArticleViewData articleViewData, long articleId) {
        // Same pattern as save: active picks Like, otherwise Unlike, with the place label sent as
        // the from parameter.
        String action = "Unlike";
        if (active) {
            action = "Like";
        }
        logAction(action, articlePlace);
    }

    @Override
    public void dislike(boolean active, N360Statistics.ArticlePlace articlePlace, N360Statistics.ArticleViewData articleViewData, long articleId) {
        // Same pattern again: active picks Dislike, otherwise Undislike.
        String action = "Undislike";
        if (active) {
            action = "Dislike";
        }
        logAction(action, articlePlace);
    }

    @Override
    public void mute(boolean active, N360Statistics.ThemePlace place, String muteString) {
        // Muting reports the theme place and the muted string. Unmuting logs a bare Unmute event,
        // and place is not read on that path.
        if (active) {
            String fromString = getThemePlaceName(place);
            Map<String, String> params = new HashMap<>();
            params.put("from", fromString);
            params.put("name", muteString);
            logEvent("Mute", params);
        }
        else {
            logAction("Unmute");
        }
    }

    /**
     * Shared by save, like, dislike and openActionMenu; it wraps the article place label as the
     * single from parameter. The enum switch in getArticlePlaceName runs outside logEvent's try
     * block, so a null place throws to the caller.
     */
    private void logAction(String event, N360Statistics.ArticlePlace articlePlace) {
        String fromString;
        fromString = getArticlePlaceName(articlePlace);
        Map<String, String> params = new HashMap<>();
        params.put("from", fromString);
        logEvent(event, params);
    }

    private void logAction(String event) {
        // Passes no parameter map, which selects the parameterless Flurry call inside logEvent.
        logEvent(event, null);
    }

    private String getArticlePlaceName(N360Statistics.ArticlePlace articlePlace) {
        String fromString;
        // Maps each listed article place to a lowercase label, and any constant not listed falls
        // through to "undefined". A null place throws NullPointerException, as any switch on a
        // null enum does.
        switch (articlePlace) {
            case FEED:
                fromString = "feed";
                break;
            case RELATED:
                fromString = "related";
                break;
            case SEARCH:
                fromString = "search";
                break;
            case MORE_COVERAGE:
                fromString = "more";
                break;
            case SAVED:
                fromString = "saved";
                break;
            case WIDGET:
                fromString = "widget";
                break;
            case PUSH:
                fromString = "push";
                break;
            case ARTICLE:
                fromString = "article";
                break;
            case PAGING:
                fromString = "paging";
                break;
            default:
                fromString = "undefined";
        }
        return fromString;
    }

    @Override
    public void openActionMenu(N360Statistics.ArticlePlace articlePlace) {
        // Reuses logAction, so the menu event carries the same from label as save and like.
        logAction("Open Action Menu", articlePlace);
    }

    @Override
    public void refresh() {
        logEvent("Refresh", null);
    }

    @Override
    public void videoOpened() {
        logEvent("Video Opened", null);
    }

    @Override
    public void webViewOpened() {
        logEvent("Webview Opened", null);
    }

    @Override
    public void openArticle(N360Statistics.ArticlePlace in, String sectionName, N360Statistics.ArticleOpenData openData, N360Statistics.ArticleViewData viewData) {
        // Picks the event name from the place. For ARTICLE the helper returns null and no open
        // event is logged, but the promoted check below still runs.
        String action = openArticleEventForPlace(in);
        if(action != null) {
            Map<String, String> params = null;
            // Only feed opens carry the section. FEED with sectionName "World" logs Article Opened
            // with {Section name=World}, while RELATED logs the same event name with no
            // parameters.
            if(in == N360Statistics.ArticlePlace.FEED && sectionName != null) {
                params = new HashMap<>();
                params.put("Section name", sectionName);
            }

            logEvent(action, params);
        }
        // Promoted articles get an extra event whatever the place, so a promoted feed article
        // produces two events. openData is dereferenced here without a check.
        if(openData.isPromoted) {
            logEvent("Promo Article Opened", null);
        }
    }
    
    /**
     * FEED and RELATED share one event name and ARTICLE maps to null; the trailing return covers
     * any constant the switch does not name.
     */
    private String openArticleEventForPlace(N360Statistics.ArticlePlace in) {
        switch (in) {
            case FEED:
            case RELATED:
                return "Article Opened";
            case SEARCH:
                return "Article Opened From Search";
            case MORE_COVERAGE:
                return "Opened From More";
            case SAVED:
                 return "Open Saved";
            case WIDGET:
                return "Opened From Widget";
            case PUSH:
                return "Opened From Push";
            case PAGING:
                return "Article Opened With Swipe";
            case ARTICLE:
                return null;
        }
        return null;
    }

    @Override
    public void openRelated(N360Statistics.ArticlePageViewState pageState, N360Statistics.ArticleRelatedType relatedType) {
        // Both labels start as empty strings. A page state or related type outside the listed
        // cases still logs the event, with an empty value under that key.
        String fromString = "";
        switch (pageState) {
            case EXCERPT:
                fromString = "exerpt";
                break;

            case READER:
                fromString = "reader";
                break;
        }
        String contentType = "";
        switch (relatedType) {
        case ArticleRelatedTypePhoto:
            contentType = "photo";
            break;
        case ArticleRelatedTypeVideo:
            contentType = "video";
            break;
        case ArticleRelatedTypeStory:
            contentType = "story";
            break;
        default:
            break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("from", fromString);
        params.put("content type", contentType);
        logEvent("Related opened", params);
    }


    @Override
    public void openFullText(N360Statistics.ArticlePageViewState pageState) {
        // Only READER and WEB produce a Fulltext Opened event; any other page state leaves
        // destination null and nothing is logged.
        String destination = null;
        switch (pageState) {
        case READER:
            destination = "reader";
            break;
        case WEB:
            destination = "webview";
            break;
        default:
            break;
        }
        if (destination != null) {
            Map<String, String> params = new HashMap<>();
            params.put("destination", destination);
            logEvent("Fulltext Opened", params);
        }
    }

    @Override
    public void openFullStory(String systemName) {
        // Uses the same Fulltext Opened event name as openFullText but sends a section name key
        // instead of destination. The event is skipped when systemName is null.
        if (systemName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("section name", systemName);
            logEvent("Fulltext Opened", params);
        }
    }

    @Override
    public void updateColorMode(N360Statistics.ColorModeType colorMode) {
        String schemeName = getColorModeName(colorMode);
        Map<String, String> params = new HashMap<>();
        params.put("scheme", schemeName);
        logEvent("Color Mode", params);
    }
    
    private String getColorModeName(N360Statistics.ColorModeType colorMode) {
        // Color modes not listed fall back to "default", the same label as LightWhite, so any
        // non-null mode yields a scheme value.
        switch (colorMode) {
            case LightWhite:
                return "default";
            case DarkBlue:
                return "night";
            case LightSepia:
                return "sepia";
            case LightBlue:
                return "light blue";
            case DarkGray:
                return "night gray";
            case DarkBlack:
                return "pure black";
        }
        return "default";
    }

    @Override
    public void updateColorSchemeUpdateMode(SettingsManager.ColorSchemeMode updateMode) {
        String switchModeName = getColorSwitchingModeName(updateMode);
        Map<String, String> params = new HashMap<>();
        params.put("mode", switchModeName);
        logEvent("Color Switching Mode Changed", params);
    }

    private String getColorSwitchingModeName(SettingsManager.ColorSchemeMode updateMode) {
        // Any mode not listed is reported as "always light", the same label as AlwaysLight.
        switch (updateMode) {
            case AlwaysLight:
                return "always light";
            case AlwaysDark:
                return "always dark";
            case CustomTime:
                return "custom time";
        }
        return "always light";
    }

    @Override
    public void updateFont(FontsManager.FontFamily fontFamily, boolean headline) {
        String fontName = getFontName(fontFamily);
        // A font family without a label yields null and the Font Changed event is skipped. The
        // headline flag picks the text section, so Lora for a headline logs {font=lora,
        // section=headline}.
        if (fontName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("font", fontName);
            params.put("section", headline ? "headline" : "story text");
            logEvent("Font Changed", params);
        }
    }

    private String getFontName(FontsManager.FontFamily fontFamily) {
        switch (fontFamily) {
            case Rubik:
                return "rubik";
            case Proxima:
                return "proxima nova";
            case Lora:
                return "lora";
            case Vollkorn:
                return "vollkorn";
            case Nunito:
                return "nunito";
            case Lato:
                return "lato";
            case OpenDyslexic:
                return "open dyslexic";
        }
        return null;
    }

    @Override
    public void openSummary() {
        // Goes through the parameterless logAction, so the event carries no map.
        logAction("Summary opened");
    }

    @Override
    public void openSoccerLeague(String name, N360Statistics.ThemePlace place) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        // Soccer events label their origin with the same theme place names used by mute and
        // themeChoose.
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer League", params);
    }

    @Override
    public void openSoccerTeam(String name, N360Statistics.ThemePlace place) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer Team", params);
    }

    @Override
    public void openSoccerHome(N360Statistics.ThemePlace place) {
        Map<String, String> params = new HashMap<>();
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer Home", params);
    }

    @Override
    public void openSoccerMatch(N360Statistics.ThemePlace place) {
        Map<String, String> params = new HashMap<>();
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer Match", params);
    }

    @Override
    public void appLink() {
        logEvent("AppLink Launch", null);
    }

    @Override
    public void videoStart() {
        logEvent("Video", null);
    }

    @Override
    public void showActionPromoCard(String label) {
        Map<String, String> params = new HashMap<>();
        params.put("card", label);
        logEvent("Action Promo", params);
    }

    @Override
    public void showIntroActionPromoCard() {
        logEvent("AP Intro Showed", null);
    }

    @Override
    public void showInviteeIntroActionPromoCard() {
        logEvent("AP Invitee Intro Showed", null);
    }

    @Override
    public void personalizeService(N360Statistics.PersonalizationService service, N360Statistics.PersonalizationPlace place) {
        // Nothing is logged for a service without a label, or for a place other than Intro or
        // Explore. Otherwise the same Account parameter goes to one of two event names, depending
        // on the place.
        String serviceName = getServiceName(service);
        if (serviceName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Account", serviceName);
            if (place == N360Statistics.PersonalizationPlace.PersonalizationPlaceIntro) {
                logEvent("Personalize In Intro", params);
            }
            else if (place == N360Statistics.PersonalizationPlace.PersonalizationPlaceExplore) {
                logEvent("Personalize", params);
            }
        }
    }

    private String getServiceName(N360Statistics.PersonalizationService service) {
        // Starts as null, so services not listed map to null, which personalizeService treats as
        // nothing to log.
        String serviceName = null;
        switch (service) {
            case PersonalizationServiceFacebook:
                serviceName = "facebook";
                break;
            case PersonalizationServiceTwitter:
                serviceName = "twitter";
                break;
            case PersonalizationServiceEvernote:
                serviceName = "evernote";
                break;
            case PersonalizationServiceGooglePlus:
                serviceName = "google+";
                break;
        }
        return serviceName;
    }

    @Override
    public void menuOpened() {
        logEvent("Menu Opened", null);
    }
    
    @Override
    public void premiumLandingOpen(N360Statistics.PremiumLandingOpenPlace place) {
        // Places not listed leave placeString null, and no Premium Landing Open event is sent.
        String placeString = null;
        switch (place) {
        case Advertisement:
            placeString = "Advertisement";
            break;
        case Settings:
            placeString = "Settings";
            break;
        case SubscriptionExpiringCard:
            placeString = "Subscription Expiring Card";
            break;
        case SubscriptionCard:
            placeString = "Subscription Card";
            break;
        case PremiumFeaturePopup:
            placeString = "Premium Feature Popup";
            break;
        case PremiumIntroductionCard:
            placeString = "Premium Introduction Card";
            break;
        default:
            break;
        }
        if (placeString != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Place", placeString);
            logEvent("Premium Landing Open", params);
        }
    }
    
    @Override
    public void premiumPopUpOpen(N360Statistics.PremiumPopUpOpenPlace place) {
        String placeString = null;
        // Only the TTS place has a label; every other place logs nothing.
        switch (place) {
        case TTS:
            placeString = "TTS";
            break;
        default:
            break;
        }
        if (placeString != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Place", placeString);
            logEvent("Premium Popup Open", params);
        }
    }
    
    @Override
    public void pressSubscription(String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("ProductId", productId);
        logEvent("Premium Subscribe", params);
    }
    
    @Override
    public void ttsOpenAudio(N360Statistics.TTSOpenEventPlace place) {
        String placeString = null;
        String eventString = null;
        // Each place sets a pair of strings: a place label for the shared TTS Open Audio event,
        // and a place-specific event name. For Article this logs TTS Open Audio with {place=Story}
        // and then TTS Open Audio Story with no parameters; places not listed log neither event.
        switch (place) {
        case Feed:
            placeString = "Feed";
            eventString = "TTS Open Audio Feed";
            break;
        case Article:
            placeString = "Story";
            eventString = "TTS Open Audio Story";
            break;
        case Popup:
            placeString = "Premium Popup";
            eventString = "TTS Open Audio Premium Popup";
            break;
        default:
            break;
        }
        
        if (placeString != null && eventString != null) {
            Map<String, String> params = new HashMap<>();
            params.put("place", placeString);
            logEvent("TTS Open Audio", params);
            logEvent(eventString, null);
        }
    }
    
    @Override
    public void ttsPlayStoryError() {
        logEvent("TTS Play Story Error", null);
    }
    
    @Override
    public void ttsSummarySwitch(boolean isOn) {
        Map<String, String> params = new HashMap<>();
        // The TTS switches report "On" and "Off" with capitals, whereas pushNotificationsEnabled
        // sends lowercase "on" and "off".
        params.put("value",  isOn ? "On" : "Off");
        logEvent("TTS Summary Switch", params);
    }
    
    @Override
    public void ttsTextSwitch(boolean isOn) {
        Map<String, String> params = new HashMap<>();
        params.put("value", isOn ? "On" : "Off");
        logEvent("TTS Fulltext Switch", params);
    }
    
    @Override
    public void ttsButtonPressed(N360Statistics.TTSPlayerButtonType button) {
        String event = null;
        
        // Only Next and Prev map to events; other button types are ignored.
        switch (button) {
        case Next:
            event = "TTS Next Clicked";
            break;
        case Prev:
            event = "TTS Prev Clicked";
            break;
        default:
            break;
        }
        if (event != null) {
            logEvent(event, null);
        }
    }
    
    @Override
    public void ttsPlayStoryStart(boolean background) {
        // Ends both timed play events first, so a new start does not overlap one still running.
        // Then it opens the foreground timed event and, for background playback, a second timed
        // event under the background name; ttsPlayStoryStop later ends both.
        ttsPlayStoryStop();
        logEvent(ttsPlayEventName(false), null, true);
        if (background) {
            logEvent(ttsPlayEventName(true), null, true);
        }
    }

    @Override
    public void ttsPlayStoryStop() {
        // Ends the foreground and background names whether or not the background event was
        // started.
        stopTimedEvent(ttsPlayEventName(false));
        stopTimedEvent(ttsPlayEventName(true));
    }

    @Override
    public void bannerLoaded() {
        logEvent("Advertisement Loaded", null);
    }

    @Override
    public void searchWithType(N360Statistics.SearchType stringSearchType) {
        // Intro searches get their own parameterless event. Menu and Explorer log Search with a
        // from label, and any other type logs nothing.
        if(stringSearchType == N360Statistics.SearchType.SearchTypeIntro)
            logEvent("Search In Intro", null);
        else {
            String fromString = null;
            switch (stringSearchType) {
            case SearchTypeMenu:
                fromString = "menu";
                break;
            case SearchTypeExplorer:
                fromString = "explorer";
                break;
            }

            if (fromString != null) {
                Map<String, String> params = new HashMap<>();
                params.put("from", fromString);
                logEvent("Search", params);
                }
            }
        }

    @Override
    public void searchTopicsSwipe() {
        logEvent("Swipe Topics In Search", null);
    }

    @Override
    public void searchArticlesSwipe() {
        logEvent("Swipe Articles In Search", null);
    }

    @Override
    public void themesRearrange() {
        logEvent("Rearrange", null);
    }

    @Override
    public void signIn(boolean isNew) {
        // New accounts are reported as Sign Up and existing ones as Sign In, both without
        // parameters.
        logEvent(isNew ? "Sign Up" : "Sign In", null);
    }

    @Override
    public void signOut() {
        logEvent("Sign Out", null);
    }

    @Override
    public void startEdit() {
        logEvent("Edit Pressed", null);
    }

    @Override
    public void themeDelete(String name, N360Statistics.ThemePlace place) {
        // Only the deleted name is sent; the place argument is not part of this event.
        Map<String, String> params = new HashMap<>();
        params.put("deleted", name);
        logEvent("Section Deleted", params);
    }

    @Override
    public void themeAdd(String name, String from, N360Statistics.ThemePlace place) {
        // The place picks the event name; Menu and Settings map to null and nothing is logged.
        // Explore and Intro also carry the from argument: adding "Tech" from Explore with from
        // "top" logs Added From Explore with {Section name=Tech, from=top}.
        String eventName = themeAddEventForPlace(place);
        if(eventName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Section name", name);
            if(place == N360Statistics.ThemePlace.ThemePlaceExplore || place == N360Statistics.ThemePlace.ThemePlaceIntro)
                params.put("from", from);
            logEvent(eventName, params);
        }
    }

    /**
     * Public lookup from a theme place to its add event name. ThemePlaceFeed is reported as Grid,
     * and the final return covers constants the switch does not list.
     */
    public String themeAddEventForPlace(N360Statistics.ThemePlace place) {
        switch (place) {
        case ThemePlaceActionPromo:
            return "Added From Action Promo";
        case ThemePlaceExplore:
            return "Added From Explore";
        case ThemePlaceIntro:
            return "Added From Intro";
        case ThemePlaceSoccerHome:
            return "Added From Soccer Home";
        case ThemePlaceSoccerLeague:
            return "Added From Soccer League";
        case ThemePlaceSoccerTeam:
            return "Added From Soccer Team";
        case ThemePlaceSoccerMatch:
            return "Added From Soccer Match";
        case ThemePlaceSoccerRecommendations:
            return "Added From Soccer Recommendations";
        case ThemePlaceSoccerLeagueTeams:
            return "Added From Soccer League Teams";
        case ThemePlaceSoccerProfile:
            return "Added From Soccer Profile";
        case ThemePlaceFeed:
            return "Added From Grid";
        case ThemePlaceTag:
            return "Added From Tag";
        case ThemePlaceArticle:
            return "Added From Article";
        case ThemePlaceArticleRelated:
            return "Added From Article Related";
        case ThemePlaceSearch:
            return "Added From Search";
        case ThemePlaceMenu:
        case ThemePlaceSettings:
            return null;
        }
        return null;
    }

    @Override
    public void themeChoose(String name, N360Statistics.ThemePlace place) {
        String fromString = getThemePlaceName(place);
        
        if (fromString != null) {
            Map<String, String> params = new HashMap<>();
            params.put("section name", name);
            params.put("from", fromString);
            logEvent("Section Chosen", params);
        }
    }

    /**
     * Covers the same cases as themeAddEventForPlace but returns lowercase snake_case labels,
     * including menu and settings, and "undefined" for any constant not listed. A null place
     * throws from the switch.
     */
    private String getThemePlaceName(N360Statistics.ThemePlace place) {
        String fromString;
        switch (place) {
            case ThemePlaceActionPromo:
                fromString = "action_promo";
                break;
            case ThemePlaceExplore:
                fromString = "explore";
                break;
            case ThemePlaceIntro:
                fromString = "intro";
                break;
            case ThemePlaceSoccerHome:
                fromString = "soccer_home";
                break;
            case ThemePlaceSoccerLeague:
                fromString = "soccer_league";
                break;
            case ThemePlaceSoccerTeam:
                fromString = "soccer_team";
                break;
            case ThemePlaceSoccerMatch:
                fromString = "soccer_match";
                break;
            case ThemePlaceSoccerRecommendations:
                fromString = "soccer_recommendations";
                break;
            case ThemePlaceSoccerLeagueTeams:
                fromString = "soccer_league_teams";
                break;
            case ThemePlaceSoccerProfile:
                fromString = "soccer_profile";
                break;
            case ThemePlaceFeed:
                fromString = "feed";
                break;
            case ThemePlaceArticle:
                fromString = "article";
                break;
            case ThemePlaceArticleRelated:
                fromString = "article_related";
                break;
            case ThemePlaceSearch:
                fromString = "search";
                break;
            case ThemePlaceMenu:
                fromString = "menu";
                break;
            case ThemePlaceSettings:
                fromString = "settings";
                break;
            default:
                fromString = "undefined";
        }
        return fromString;
    }

    @Override
    public void openSettings() {
        logEvent("Settings", null);
    }

    @Override
    public void pushNotificationsEnabled(boolean isEnabled) {
        String switchValue = isEnabled ? "on" : "off";
        Map<String, String> params = new HashMap<>();
        params.put("switch", switchValue);
        logEvent("Notifications Settings", params);
    }

    @Override
    public void contentDensityChanged(String mode) {
        // A null mode skips the event rather than sending a null value; imageQualityChanged below
        // follows the same rule.
        if (mode != null) {
            Map<String, String> params = new HashMap<>();
            params.put("set", mode);
            logEvent("Set Content Density", params);
        }
    }

    @Override
    public void imageQualityChanged(String mode) {
        if (mode != null) {
            Map<String, String> params = new HashMap<>();
            params.put("set", mode);
            logEvent("Set Image Quality", params);
        }
    }

    @Override
    public void introStart() {
        logEvent("Intro Started", null);
    }

    @Override
    public void introStartAP(int editionSessionCount) {
        Map<String, String> params = new HashMap<>();
        // The count is sent as a decimal string because the parameter map holds strings, so 3
        // sessions become {sessions=3}.
        params.put("sessions", Integer.toString(editionSessionCount));
        logEvent("Intro Started AP", params);
    }

    @Override
    public void buildProfile(int themeCount) {
        Map<String, String> params = new HashMap<>();
        params.put("Section count", Integer.toString(themeCount));
        logEvent("Build News360", params);
    }

    @Override
    public void logError(String type, String description, Exception exception, boolean fatal) {
        // A null type or description is replaced by "Error", so Flurry always receives both
        // labels.
        if (type == null) {
            type = "Error";
        }
        if (description == null) {
            description = "Error";
        }
        // The Flurry report and the log line share one try block. Any exception from either,
        // including toString on a null exception after the report has gone out, is written to the
        // developer log instead of reaching the caller.
        try {
            FlurryAgent.onError(type, description, exception);
            DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry.error title: %s\n\tmessage: %s\n\texception: %s", type, description, exception.toString()));
        } catch (Exception e) {
            DeveloperLog.e(FLURRY_TAG, "!!!ACHTUNG!!!"+" !!!ACHTUNG!!!"+" !!!ACHTUNG!!! "+"Statistics exception", e);
        }
    }

    @Override
    public void invitationSharingOpen(N360Statistics.InvitationSharingOpenPlace place) {
        String placeString = null;
        // Places not listed leave placeString null and log nothing.
        switch (place) {
        case Settings:
            placeString = "Settings";
            break;
        case AcceptedInvitationCard:
            placeString = "Accepted Invitation Card";
            break;
        case InvitationCard:
            placeString = "Invitation Card";
            break;
        case PremiumLanding:
            placeString = "Premium Landing";
            break;
        case SubscriptionExpiringCard:
            placeString = "Subscription Expiring Card";
            break;
        default:
            break;
        }
        if (placeString != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Place", placeString);
            logEvent("Invitation Sharing Open", params);
        }
        
    }

    @Override
    public void invitationSent(String sharedVia) {
        Map<String, String> params = new HashMap<>();
        params.put("Destination", sharedVia);
        logEvent("Invitation Sent", params);
    }

    @Override
    public void invitationOpen() {
        logEvent("Invitation Open", null);
    }

    @Override
    public void timeoutExceeded(String className) {
        // Null class names are skipped.
        if (className != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Class name", className);
            logEvent("Timeout Exceeded", params);
        }
    }
    
    @Override
    public void editionChange() {
        logEvent("Editions change", null);
    }
    
    @Override
    public void digestChange(N360Statistics.DigestType digestType) {
        // Digest types not listed map to an empty string, which is still sent as the to value.
        String type = digestTypeToString(digestType);
        Map<String, String> params = new HashMap<>();
        params.put("to", type);
        logEvent("Digest change", params);
    }

    private String digestTypeToString(N360Statistics.DigestType digestType) {
        String channelsFrequencyString = "";
        switch (digestType) {
        case NEVER:
            channelsFrequencyString = "never";
            break;
        case DAILY:
            channelsFrequencyString = "daily";
            break;
        case WEEKLY:
            channelsFrequencyString = "weekly";
            break;
        }
        return channelsFrequencyString;
    }
    
    @Override
    public void showError(N360Statistics.ErrorType type) {
        // Any type other than ErrorTypeConnection is reported as server. That includes null, since
        // the comparison uses ==.
        String typeString = "server";
        if (type == N360Statistics.ErrorType.ErrorTypeConnection) {
            typeString = "connection";
        }
        Map<String, String> params = new HashMap<>();
        params.put("message", typeString);
        logEvent("Show Error", params);
    }
    
    /**
     * Overload for untimed events; most hooks in this class go through it.
     */
    private void logEvent(String name, Map<String, String> params) {
        logEvent(name, params, false);
    }

    private void logEvent(String name, Map<String, String> params, boolean timed) {
        try {
            // A null map selects Flurry's parameterless overload, so callers pass null for bare
            // events. The Flurry call and its log echo sit in one try, so a failure in either is
            // logged under FLURRY_TAG and swallowed.
            if (params != null) {
                FlurryAgent.logEvent(name, params, timed);
                DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry event: %s\n\tparams: %s", name, params.toString()));
            } else {
                FlurryAgent.logEvent(name, timed);
                DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry event: %s", name));
            }
        } catch (Exception e) {
            DeveloperLog.e(FLURRY_TAG, "!!!ACHTUNG!!!"+" !!!ACHTUNG!!!"+" !!!ACHTUNG!!! "+"Statistics exception", e);
        }
    }

    private void stopTimedEvent(String event) {
        // Ends the Flurry timed event with this exact name and records the stop in the developer
        // log.
        FlurryAgent.endTimedEvent(event);
        DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry event stopped: %s", event));
    }
    
    private String ttsPlayEventName(boolean background) {
        // Returns the background or the foreground timed event name. Start and stop both build
        // their names here, so the two always match.
        return background ? "TSS Play Story Background" : "TTS Play Story";
    }

}
