/*
 * Declares every analytics event the app can report, along with the enums, data holders and
 * screen-name constants that describe where and how each event happened. Callers use the proxy
 * returned by N360StatisticsDispatcher.getProxy, which passes each call on to every registered
 * tracker. The interface inherits trackScreen and logError from N360StatisticsSynchronous, and
 * those run on the caller's thread. Every method declared here is queued on one background thread
 * instead, so its arguments are read later and no result comes back.
 */
package com.torberel.news360app.statistics;

import android.content.Context;
import android.graphics.Point;

import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Date;
import java.util.List;

/**
 * Every method is void because the dispatcher's invocation handler always returns null. A method
 * added with a primitive return type would make the proxy throw when it unboxes that null.
 */
public interface N360Statistics extends N360StatisticsSynchronous {
    /**
     * Like every method declared in this interface, this call is posted to the dispatcher's single
     * background queue. Calls made from one thread therefore reach each tracker in the order they
     * were made.
     */
    void startSession(String currentModuleName);
    void timeoutExceeded(String page);
    /**
     * Takes the amount as a long and the original price and currency as separate values. The
     * dispatcher neither converts nor checks them, so each tracker receives all three exactly as
     * passed.
     */
    void logRevenue(long revenueValue, double revenueOriginalPrice, String revenueOriginalCurrency);

    void setUserId(String userId);

    void searchWithType(SearchType type);
    void searchArticlesSwipe();
    void searchTopicsSwipe();
    /**
     * Types nested in an interface are implicitly public and static, so enums like this are used
     * as N360Statistics.SearchType without any instance.
     */
    enum SearchType{
        SearchTypeMenu, SearchTypeLocation, SearchTypeExplorer, SearchTypeIntro
    }

    void signIn(boolean success);
    void signOut();

    void share(String idMethod, N360Statistics.ArticlePlace place);
    void invitationSharingOpen(InvitationSharingOpenPlace place);
    void invitationOpen();
    void invitationSent(String idMethod);
    enum InvitationSharingOpenPlace{InvitationCard, AcceptedInvitationCard, SubscriptionExpiringCard, PremiumLanding, Settings};

    void buildProfile(int age);
    void openSummary();
    void openSettings();
    void premiumPopUpOpen(PremiumPopUpOpenPlace place);
    void premiumLandingOpen(PremiumLandingOpenPlace place);
    void pressSubscription(String subscription);
    void openExplore();
    void openSoccerLeague(String league, N360Statistics.ThemePlace place);
    void openSoccerTeam(String teamName, N360Statistics.ThemePlace place);
    void openSoccerMatch(N360Statistics.ThemePlace place);
    void openSoccerHome(N360Statistics.ThemePlace place);
    void themeAdd(String value, String kind, N360Statistics.ThemePlace place);
    void themeDelete(String value, N360Statistics.ThemePlace place);
    void themeChoose(String value, N360Statistics.ThemePlace place);
    void showError(N360Statistics.ErrorType errorType);
    void startEdit();
    void editionChange();
    void refresh();
    void navigationTabPress(String tabName);
    void dispatch();
    void personalizeService(N360Statistics.PersonalizationService service, N360Statistics.PersonalizationPlace place);
    void themesRearrange();
    void menuOpened();
    void contentDensityChanged(String items);
    void updateFont(FontsManager.FontFamily newFontFamily, boolean themeEnabled);

    /**
     * like, dislike and save share the same argument shape. The ArticleViewData object reaches the
     * queue by reference, so if a caller reuses and changes it after the call, the changed values
     * may be what gets recorded.
     */
    void like(boolean active, N360Statistics.ArticlePlace place, N360Statistics.ArticleViewData data, long articleId);
    void dislike(boolean active, N360Statistics.ArticlePlace place, N360Statistics.ArticleViewData data, long articleId);
    void save(boolean active, ArticlePlace place, ArticleViewData data, long articleId);
    void mute(boolean active, ThemePlace place, String topic);
    void impression(N360Statistics.ArticlePlace place, long articleId, Date date, N360Statistics.ArticleViewData data);
    void enrollExperiment(String label, String group);

    void trackTiming(String category, String name, long timeInMillis);


    void appLink();
    enum ColorModeType{
        LightWhite, LightBlue, LightSepia, DarkBlue, DarkGray, DarkBlack
    }

    void updateColorMode(N360Statistics.ColorModeType newColorMode);
    void digestChange(N360Statistics.DigestType type);
    void imageQualityChanged(String newState);
    void pushNotificationsEnabled(boolean newState);
    void updateColorSchemeUpdateMode(SettingsManager.ColorSchemeMode newColorSchemeMode);

    enum DigestType {
        NEVER,
        DAILY,
        WEEKLY
    }

    /**
     * startTracking and stopTracking take a Context on each call, whereas N360StatisticsBase keeps
     * only the application context it was given at construction.
     */
    void startTracking(Context context);
    void stopTracking(Context context);

    void setInternalSessionId(String sessionId);

    void firstGuidReceived(String guid);
    void videoOpened();

    void videoStart();
    void webViewOpened();

    void showIntroActionPromoCard();

    void showInviteeIntroActionPromoCard();

    void introStart();

    void introStartAP(int position);

    enum ErrorType{
        ErrorTypeServer,
        ErrorTypeConnection
    }

    public enum ArticlePlace {
        FEED,
        RELATED,
        SEARCH,
        MORE_COVERAGE,
        SAVED,
        WIDGET,
        PUSH,
        ARTICLE,
        PAGING
    }

    public enum ArticlePageViewState {
        INITIAL,
        EXCERPT,
        READER,
        WEB,
        MORE
    }

    /**
     * readStart and readEnd go to the same background thread, so a readEnd issued after readStart
     * on one thread is delivered after it. Nothing here checks that the two are paired.
     */
    void readStart(N360Statistics.ArticlePageViewState place, long articleId);
    void readEnd(N360Statistics.ArticlePageViewState place, long articleId, Date openTime, float readOrder);
    void openFullText(N360Statistics.ArticlePageViewState place);
    void openRelated(N360Statistics.ArticlePageViewState place, N360Statistics.ArticleRelatedType type);

    public enum ArticleRelatedType {
        ArticleRelatedTypePhoto, ArticleRelatedTypeVideo, ArticleRelatedTypeStory
    }

    void openFullStory(String articleId);
    /**
     * There are two openArticle overloads. The proxy receives the exact Method chosen at compile
     * time, so each tracker's matching overload is the one invoked.
     */
    void openArticle(ArticlePlace place, String source, ArticleOpenData openData, ArticleViewData viewData);

    enum ArticleOpenEventPlace{SWIPE, SEARCH};
    void openArticle(ArticleOpenEventPlace place, String source);

    /**
     * A plain holder with public fields and no constructor. Because it is nested in an interface
     * it is implicitly static, so it is created with new N360Statistics.ArticleOpenData() and then
     * filled in field by field.
     */
    public class ArticleOpenData {
        public String url;
        public String title;
        public List<String> topics;
        public boolean isPromoted;
        public long articleId;
    }

    /**
     * The Point fields are mutable android.graphics.Point objects. Like the other arguments, they
     * are read only when the queued event runs.
     */
    public class ArticleViewData {
        public String shownTitle;
        public String shownPreview;
        public Point imageViewSize;
        public String metaSize;
        public Point viewSize;
    }

    void openActionMenu(ArticlePlace place);


    /**
     * Shared by the soccer, theme and mute events as their place argument.
     */
    enum ThemePlace{
        ThemePlaceActionPromo, ThemePlaceExplore, ThemePlaceIntro, ThemePlaceSoccerHome, ThemePlaceSoccerLeague, ThemePlaceSoccerTeam, ThemePlaceSoccerMatch, ThemePlaceSoccerRecommendations,
        ThemePlaceSoccerLeagueTeams, ThemePlaceSoccerProfile, ThemePlaceFeed, ThemePlaceTag, ThemePlaceSearch, ThemePlaceArticle, ThemePlaceArticleRelated, ThemePlaceMenu, ThemePlaceSettings
    };

    void showActionPromoCard(String type);
    void bannerLoaded();

    enum TTSPlayerButtonType{
        Prev, Next
    }


    void ttsPlayStoryStart(boolean isMuted);
    void ttsPlayStoryStop();
    void ttsPlayStoryError();
    void ttsSummarySwitch(boolean isOn);
    void ttsTextSwitch(boolean isOn);
    void ttsButtonPressed(N360Statistics.TTSPlayerButtonType type);
    void ttsOpenAudio(TTSOpenEventPlace place);
    enum TTSOpenEventPlace{Feed, Article, Popup};

    enum PremiumPopUpOpenPlace{TTS};
    enum PremiumLandingOpenPlace{Advertisement, SubscriptionExpiringCard, SubscriptionCard, PremiumIntroductionCard, PremiumFeaturePopup, Settings};
    enum PersonalizationPlace{PersonalizationPlaceIntro, PersonalizationPlaceExplore};

    enum PersonalizationService{
        PersonalizationServiceFacebook,
        PersonalizationServiceTwitter,
        PersonalizationServiceEvernote,
        PersonalizationServiceGooglePlus
    }

    /**
     * Screen names passed to trackScreen. Fields in an interface are implicitly public static
     * final, so these are compile-time constants inlined into callers. trackScreen runs at once on
     * the calling thread, so a screen can be recorded before events that were queued just before
     * it.
     */
    String SCREEN_INTRO = "Intro";
    String SCREEN_INTROSEARCH = "Intro Search";
    String SCREEN_ARTICLE = "Article";
    String SCREEN_DIGEST = "Email Digest";
    String SCREEN_DIGEST_EMAIL = "Digest Email Setup";

    String SCREEN_GRID = "Grid";
    String SCREEN_EXPLORER = "Explorer";
    String SCREEN_LOCAL = "Local";
    String SCREEN_MUTED = "Muted";
    String SCREEN_SAVED = "Saved";
    String SCREEN_MORECOVERAGE = "More Coverage";
    String SCREEN_WEB = "Web";
    String SCREEN_MENU = "Menu";
    String SCREEN_SETTINGS = "Settings";
    String SCREEN_MENUSEARCH = "Menu Search";
    String SCREEN_READER = "Reader";
    String SCREEN_SIGNIN = "Sign In";
    String SCREEN_SIGNINEMAIL = "Sign In Email";
    String SCREEN_SIGNUPEMAIL = "Sign Up Email";
    String SCREEN_RESETPASSWORD = "Reset Password";
    String SCREEN_SHAREWITHFRIENDS = "Share with friends";
    String SCREEN_MUTE = "Mute";
    String SCREEN_SHARING = "Sharing";
    String SCREEN_CONTENT_DENSITY = "Content Density";
    String SCREEN_IMAGE_QUALITY = "Image Quality";
    String SCREEN_NOTIFICATIONS = "Notification";
    String SCREEN_PIN_SIGNIN = "PIN Authorization";

    String SCREEN_DARK_THEME_SETTINGS = "Dark Theme Settings";
    String SCREEN_THEME_STYLE = "Theme Style";
    String SCREEN_THEME_STYLE_PREVIEW_LIGHT = "Theme Style Preview Light";
    String SCREEN_THEME_STYLE_PREVIEW_DARK = "Theme Style Preview Dark";
    String SCREEN_FONTS_STYLE_PREVIEW = "Fonts Style Preview";
    String SCREEN_EDITIONS = "Editions";

    String LoginFacebookScreen = "Login-Facebook";
    String LoginTwitterScreen = "Login-Twitter";
    String LoginEvernoteScreen = "Login-Evernote";
    String LoginGoogleScreen = "Login-Google+";
    String LoginOneNoteScreen = "Login-OneNote";

    String SCREEN_SOCCER = "Soccer";
    String SCREEN_SOCCER_LEAGUE_TEAMS = "Soccer League Teams";
    String SCREEN_SOCCER_LEAGUE = "Soccer League";
    String SCREEN_SOCCER_TEAM = "Soccer Team";
    String SCREEN_SOCCER_MATCH = "Soccer Match";
    String SCREEN_SOCCER_FOLLOWING = "Soccer Following";
    String SCREEN_SOCCER_PROFILE_SEARCH = "Soccer Profile Search";
    String SCREEN_SOCCER_RECOMMENDATIONS_SEARCH = "Soccer Recommendations Search";

    String SCREEN_GALLERY = "Gallery";

    String SCREEN_SOCCER_RECOMMENDATIONS = "Soccer Recommendations";
    String SCREEN_SOCCER_PROFILE = "Soccer Profile";
    String SCREEN_EXPLORER_SEARCH = "Explorer Search";

}
