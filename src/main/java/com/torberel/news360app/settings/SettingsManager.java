/*
 * Keeps the app's user and service settings in one private SharedPreferences file, reached through
 * a single process-wide instance built from the application context. Most getters read the file on
 * every call and supply a fallback when the key is absent. Setters write with apply(), so the
 * in-memory preferences change at once and the disk write happens in the background. The user id,
 * sign-in kind, signed-in flag and image quality are also cached in static fields: after the first
 * read they change only through their own setters. Enum settings other than the sign-in kind are
 * stored as ordinals and checked on read.
 */
package com.torberel.news360app.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class SettingsManager {

    /**
     * Stored by name() rather than ordinal, so reordering constants keeps saved values valid, but
     * renaming one makes getUserSignIn's valueOf throw IllegalArgumentException for users who
     * saved the old name.
     */
    public enum SignIn {
        NONE,
        FACEBOOK,
        TWITTER,
        GOOGLE_ID,
        MAIL;
    }

    /**
     * Stored as an ordinal, and getColorSchemeMode does no range check, so reordering or removing
     * a constant changes or breaks what existing installs read back.
     */
    public enum ColorSchemeMode {
        AlwaysLight,
        AlwaysDark,
        CustomTime
    }

    /**
     * Stored as an ordinal; getImageQuality ignores ordinals at or past the constant count and
     * uses the current default instead.
     */
    public enum ImageQuality {
        AUTO,
        HIGH,
        LOW,
        TEXT_ONLY
    }

    // Fields
    private static final String ARTICLE_TEXT_FONT_FAMILY = "ArticleTextFontFamily";
    private static final String COLOR_SCHEME = "ColorScheme";
    private static final String HEADLINE_FONT_FAMILY = "HeadlineFontFamily";
    /**
     * Name of the single preferences file that holds every key below, and also the caller-supplied
     * help keys.
     */
    private static final String PREFERENCES = "NEWS360";
    private static final String INSTALLATION_ID = "installationId";
    private static final String UID = "UID";
    private static final String FONT_SIZE = "FontSize";
    private static final String LAUNCHES_COUNT = "launchesCount";
    private static final String FIRST_LAUNCH_DATE = "firstLaunchDate";
    private static final String LAUNCHES_AFTER_LAST_UPDATE_COUNT = "launchesAfterLastUpdateCount";
    private static final String INVITATION_START_DATE = "INVITATION_START_DATE";
    private static final String LAST_START_VERSION_CODE = "lastStartVersionCode";
    private static final String TRACKED_ACTION_CARDS = "trackedActionCards";
    private static final String SESSION_SAVE_COUNT = "sessionSaveCount";
    private static final String SIGN_IN = "SIGN_IN";
    private static final String IS_SIGNED_IN = "IS_SIGNED_IN";

    private static final String IS_3G_USAGE_ALLOWED = "is3gUsageAllowed";
    private static final String PUSH = "push";
    private static final String PUSH_TOKEN = "push_token";
    private static final String LAST_PUSH_ARTICLE_ID = "last_push_article_id";
    private static final String IMAGE_QUALITY_SETTING = "IMAGE_QUALITY_SETTING";
    private static final String LAST_INTRO_SHOW_VERSION = "lastIntroShowVersion";
    private static final String IS_ENROLLED_IN_EXPERIMENT = "IS_ENROLLED_IN_EXPERIMENT";

    private static final String SERVICE_SETTINGS_ICON_URL = "ServiceSettingsIconUrl";
    private static final String SERVICE_SETTINGS_SOURCE_ICON_URL = "ServiceSettingsSourceIconUrl";
    private static final String SERVICE_SETTINGS_SUPPORT_ADVERTISEMENT = "ServiceSettingsSupportAdvertisement";
    private static final String SERVICE_SETTINGS_ADVERTISEMENT_START = "ServiceSettingsAdvertisementStart";
    private static final String SERVICE_SETTINGS_ADVERTISEMENT_REPEAT = "ServiceSettingsAdvertisementRepeat";
    private static final String SERVICE_SETTINGS_ADVERTISEMENT_ZONE = "ServiceSettingsAdvertisementZone";

    private static final String IS_APPS_FLYER_CONVERSION_TRACKED = "IS_APPS_FLYER_CONVERSION_TRACKED";
    private static final String IS_APP_STOPPED_CORRECTLY = "IS_APP_STOPPED_CORRECTLY";
    private static final String IS_APP_CRASHED = "IS_APP_CRASHED";

    private static final String EDITION_ID = "EditionId";

    /* Color scheme modes */
    private static final String COLOR_SCHEME_MODE = "ColorSchemeMode";
    private static final String LIGHT_COLOR_SCHEME = "LightColorScheme";
    private static final String DARK_COLOR_SCHEME = "DarkColorScheme";
    private static final String LIGHT_COLOR_SCHEME_START_TIME = "LightColorSchemeStartTime";
    private static final String DARK_COLOR_SCHEME_START_TIME = "DarkColorSchemeStartTime";
    /* ------------------------- */

    private static String uid;

    /**
     * Null until getUserSignIn or setUserSignIn first runs; afterwards the preferences are not
     * consulted again for this value.
     */
    private static SignIn userSignIn;

    /**
     * Boxed so that null can mean "not yet loaded"; it is filled by the first isUserSignedIn or
     * setUserSignedIn call.
     */
    private static Boolean isUserSignedIn;

    // defaultImageQuality is used when no image quality has been stored yet
    private static ImageQuality defaultImageQuality = ImageQuality.AUTO;
    /**
     * Null until first read or set; after that it wins over both the stored value and
     * defaultImageQuality.
     */
    private static ImageQuality imageQuality;

    private static volatile SettingsManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances. The volatile
     * field makes the finished object visible to other threads. Only the first caller's context is
     * used; the argument is ignored afterwards.
     */
    public static SettingsManager getInstance(Context context) {

        if (instance == null) {

            synchronized (SettingsManager.class) {

                if (instance == null) {

                    instance = new SettingsManager(context);
                }
            }
        }

        return instance;
    }

    // Instances
    protected Context context;

    protected SettingsManager(Context context) {
        // The application context outlives any Activity, so the singleton does not keep a
        // short-lived screen alive.
        this.context = context.getApplicationContext();
    }

    // Public methods
    public SharedPreferences getPreferences() {
        return getPreferences(PREFERENCES);
    }

    /**
     * Opens any named preferences file in MODE_PRIVATE; the other methods here use only the
     * PREFERENCES file.
     */
    public SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void clear() {
        // Empties only the PREFERENCES file. The static caches are left as they are, so getUID,
        // getUserSignIn, isUserSignedIn and getImageQuality keep returning their cached values
        // until their setters run.
        getPreferences().edit().clear().apply();
    }

    public String getUID() {
        // Only a non-null result stays cached; while no UID is stored, every call reads the
        // preferences again.
        if (SettingsManager.uid == null) {
            SettingsManager.uid = getPreferences().getString(UID, null);
        }
        return SettingsManager.uid;
    }

    public void setUID(String uid) {
        SettingsManager.uid = uid;
        getPreferences().edit().putString(UID, uid).apply();
    }

    public String getInstallationId() {
        // Created lazily: the first call with no stored id makes a random UUID and saves it, and
        // later calls return that same string until the preferences are cleared.
        String installationId = getPreferences().getString(INSTALLATION_ID, null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            setInstallationId(installationId);
        }
        return installationId;
    }

    public void setInstallationId(String installationId) {
        getPreferences().edit().putString(INSTALLATION_ID, installationId).apply();
    }

    public FontSize getFontSize() {

        int fontSize = getPreferences().getInt(FONT_SIZE, FontSize.Normal.ordinal());
        // Guards against a stored ordinal that is too large, for example one saved for a constant
        // that no longer exists; such a value reads as Normal.
        if (fontSize >= FontSize.values().length) {
            fontSize = FontSize.Normal.ordinal();
        }

        return FontSize.values()[fontSize];
    }

    public void setFontSize(FontSize fontSize) {
        getPreferences().edit().putInt(FONT_SIZE, fontSize.ordinal()).apply();
    }

    public void setArticleTextFontFamily(FontsManager.FontFamily articleTextFontFamily) {
        getPreferences().edit().putInt(ARTICLE_TEXT_FONT_FAMILY, articleTextFontFamily.ordinal()).apply();
    }

    public FontsManager.FontFamily getArticleTextFontFamily() {
        // Proxima is the fallback both when nothing is stored and when the stored ordinal is out
        // of range; the resulting index goes to fromTypeValue rather than values().
        int articleTextFontFamilyOrdinal = getPreferences().getInt(ARTICLE_TEXT_FONT_FAMILY, FontsManager.FontFamily.Proxima.ordinal());
        if (articleTextFontFamilyOrdinal >= FontsManager.FontFamily.values().length) {
            articleTextFontFamilyOrdinal = FontsManager.FontFamily.Proxima.ordinal();
        }
        return FontsManager.FontFamily.fromTypeValue(articleTextFontFamilyOrdinal);
    }

    public void setHeadlineFontFamily(FontsManager.FontFamily headlineFontFamily) {
        getPreferences().edit().putInt(HEADLINE_FONT_FAMILY, headlineFontFamily.ordinal()).apply();
    }

    public FontsManager.FontFamily getHeadlineFontFamily() {
        // Same pattern as the article font, but with Rubik as the fallback for headlines.
        int headlineFontFamilyOrdinal = getPreferences().getInt(HEADLINE_FONT_FAMILY, FontsManager.FontFamily.Rubik.ordinal());
        if (headlineFontFamilyOrdinal >= FontsManager.FontFamily.values().length) {
            headlineFontFamilyOrdinal = FontsManager.FontFamily.Rubik.ordinal();
        }
        return FontsManager.FontFamily.fromTypeValue(headlineFontFamilyOrdinal);
    }

    public ColorScheme getColorScheme() {

        int colorScheme = getPreferences().getInt(COLOR_SCHEME, ColorScheme.LightWhite.ordinal());
        // A missing key or an ordinal at or past the constant count yields LightWhite.
        if (colorScheme >= ColorScheme.values().length) {
            colorScheme = ColorScheme.LightWhite.ordinal();
        }

        return ColorScheme.values()[colorScheme];
    }

    public void setColorScheme(ColorScheme colorScheme) {
        getPreferences().edit().putInt(COLOR_SCHEME, colorScheme.ordinal()).apply();
    }

    /**
     * Switches the mode to AlwaysDark when the stored scheme is DarkBlue. The stored scheme itself
     * is not changed, so calling this again only rewrites the same mode.
     */
    public void migrateColorSchemeIfNeeded() {
        // migrate from old Dark Blue color setting
        if (getColorScheme() == ColorScheme.DarkBlue) {
            setColorSchemeMode(ColorSchemeMode.AlwaysDark);
        }
    }

    public void setLightColorScheme(ColorScheme lightColorScheme) {
        getPreferences().edit().putInt(LIGHT_COLOR_SCHEME, lightColorScheme.ordinal()).apply();
    }

    public ColorScheme getLightColorScheme() {
        int lightColorSchemeInt = getPreferences().getInt(LIGHT_COLOR_SCHEME, ColorScheme.LightWhite.ordinal());
        // Only the three light constants are accepted; any other ordinal, including a dark
        // scheme's, reads as LightWhite.
        if(lightColorSchemeInt != ColorScheme.LightBlue.ordinal()
                && lightColorSchemeInt != ColorScheme.LightSepia.ordinal()
                && lightColorSchemeInt != ColorScheme.LightWhite.ordinal()) {
            lightColorSchemeInt = ColorScheme.LightWhite.ordinal();
        }
        return ColorScheme.values()[lightColorSchemeInt];
    }

    public void setDarkColorScheme(ColorScheme darkColorScheme) {
        getPreferences().edit().putInt(DARK_COLOR_SCHEME, darkColorScheme.ordinal()).apply();
    }

    public ColorScheme getDarkColorScheme() {
        int darkColorSchemeInt = getPreferences().getInt(DARK_COLOR_SCHEME, ColorScheme.DarkBlue.ordinal());
        // Only the three dark constants are accepted; anything else reads as DarkBlue, which is
        // also the default.
        if(darkColorSchemeInt != ColorScheme.DarkBlue.ordinal()
                && darkColorSchemeInt != ColorScheme.DarkGray.ordinal()
                && darkColorSchemeInt != ColorScheme.DarkBlack.ordinal()) {
            darkColorSchemeInt = ColorScheme.DarkBlue.ordinal();
        }
        return ColorScheme.values()[darkColorSchemeInt];
    }

    public void setColorSchemeMode(ColorSchemeMode mode) {
        getPreferences().edit().putInt(COLOR_SCHEME_MODE, mode.ordinal()).apply();
    }

    public ColorSchemeMode getColorSchemeMode() {
        int mode = getPreferences().getInt(COLOR_SCHEME_MODE, ColorSchemeMode.AlwaysLight.ordinal());
        // An ordinal outside the constant range is not corrected here and would throw
        // ArrayIndexOutOfBoundsException.
        return ColorSchemeMode.values()[mode];
    }

    public void setLightColorSchemeStartTime(long lightStartTime) {
        getPreferences().edit().putLong(LIGHT_COLOR_SCHEME_START_TIME, lightStartTime).apply();
    }

    public long getLightColorSchemeStartTime() {
        // The value is in milliseconds; AlarmManager.INTERVAL_HOUR is 3,600,000, so the default is
        // 6 × 3,600,000 = 21,600,000.
        return getPreferences().getLong(LIGHT_COLOR_SCHEME_START_TIME, 6 * AlarmManager.INTERVAL_HOUR);
    }

    public void setDarkColorSchemeStartTime(long darkStartTime) {
        getPreferences().edit().putLong(DARK_COLOR_SCHEME_START_TIME, darkStartTime).apply();
    }

    public long getDarkColorSchemeStartTime() {
        // Default 20 × 3,600,000 = 72,000,000 milliseconds.
        return getPreferences().getLong(DARK_COLOR_SCHEME_START_TIME, 20 * AlarmManager.INTERVAL_HOUR);
    }

    public boolean isShowedHelp(String helpKey) {
        // The caller's key is used directly in the shared file, so a help key equal to one of the
        // constant keys above would read and overwrite that setting.
        return getPreferences().getBoolean(helpKey, false);
    }

    public void setShowedHelp(String helpKey, boolean showed) {
        getPreferences().edit().putBoolean(helpKey, showed).apply();
    }

    public int getLaunchesCount() {
        // Plain counters: the default is 0, and incrementing is left to the caller through the
        // setter.
        return getPreferences().getInt(LAUNCHES_COUNT, 0);
    }

    public void setLaunchesCount(int count) {
        getPreferences().edit().putInt(LAUNCHES_COUNT, count).apply();
    }

    public int getLaunchesAfterLastUpdateCount() {
        return getPreferences().getInt(LAUNCHES_AFTER_LAST_UPDATE_COUNT, 0);
    }

    public void setLaunchesAfterLastUpdateCount(int count) {
        getPreferences().edit().putInt(LAUNCHES_AFTER_LAST_UPDATE_COUNT, count).apply();
    }

    public long getFirstLaunchDate() {
        // 0 means no date has been stored.
        return getPreferences().getLong(FIRST_LAUNCH_DATE, 0L);
    }

    public void setFirstLaunchDate(long version) {
        getPreferences().edit().putLong(FIRST_LAUNCH_DATE, version).apply();
    }

    public int getLastStartVersionCode() {
        return getPreferences().getInt(LAST_START_VERSION_CODE, 0);
    }

    public void setLastStartVersionCode(int version) {
        getPreferences().edit().putInt(LAST_START_VERSION_CODE, version).apply();
    }

    public int getSessionSaveCount() {
        return getPreferences().getInt(SESSION_SAVE_COUNT, 0);
    }

    public void setSessionSaveCount(int sessionSaveCount) {
        getPreferences().edit().putInt(SESSION_SAVE_COUNT, sessionSaveCount).apply();
    }

    public void setPremiumInviteStartDate() {
        // Records the current time as milliseconds since the epoch; the getter's 0 default means
        // it was never set.
        getPreferences().edit().putLong(INVITATION_START_DATE, (new Date()).getTime()).apply();
    }

    public long getPremiumInviteStartDate() {
        return getPreferences().getLong(INVITATION_START_DATE, 0L);
    }

    public void setTrackedActionCards(Set<String> cards) {
        // Storing replaces the whole set under the key.
        getPreferences().edit().putStringSet(TRACKED_ACTION_CARDS, cards).apply();
    }

    public void clearTrackedActionCards() {
        getPreferences().edit().remove(TRACKED_ACTION_CARDS).apply();
    }

    public Set<String> getTrackedActionCards() {
        // Returns null both before any set is stored and after clearTrackedActionCards. The
        // SharedPreferences contract says the returned set must not be modified.
        return getPreferences().getStringSet(TRACKED_ACTION_CARDS, null);
    }

    public SignIn getUserSignIn() {
        if (userSignIn == null) {
            String userSignInString = getPreferences().getString(SIGN_IN, null);
            // A missing key means NONE; a stored name that matches no constant throws from
            // valueOf.
            userSignIn = (userSignInString == null ? SignIn.NONE : SignIn.valueOf(userSignInString));
        }
        return userSignIn;
    }

    @Deprecated
    public void setUserSignIn(SignIn userSignIn) {
        // The preference is written before the cache is updated, so both hold the same value once
        // the call returns.
        getPreferences().edit().putString(SIGN_IN, userSignIn.name()).apply();
        SettingsManager.userSignIn = userSignIn;
    }

    public boolean isUserSignedIn() {
        if (isUserSignedIn == null) {
            isUserSignedIn = getPreferences().getBoolean(IS_SIGNED_IN, false);
        }
        return isUserSignedIn;
    }

    public void setUserSignedIn(boolean isUserSignedIn) {
        // Writes the preference and the cache together so the cached flag matches the stored one.
        getPreferences().edit().putBoolean(IS_SIGNED_IN, isUserSignedIn).apply();
        SettingsManager.isUserSignedIn = isUserSignedIn;
    }

    public boolean is3gUsageAllowed() {
        // Always true unless GlobalDefs.MARKET is SamsungApps; only on that market is the stored
        // flag read, and there it defaults to false.
        return GlobalDefs.MARKET != GlobalDefs.Market.SamsungApps || getPreferences().getBoolean(IS_3G_USAGE_ALLOWED, false);
    }

    public void set3gUsageAllowed(boolean isAllowed) {
        getPreferences().edit().putBoolean(IS_3G_USAGE_ALLOWED, isAllowed).apply();
    }

    public boolean isPushEnabled() {
        // Push is on by default, so it reads true until setPushEnabled(false) is stored.
        return getPreferences().getBoolean(PUSH, true);
    }

    public void setPushEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(PUSH, enabled).apply();
    }

    public void setPushToken(String token) {
        getPreferences().edit().putString(PUSH_TOKEN, token).apply();
    }

    public String getPushToken() {
        // Falls back to an empty string rather than null when no token is stored.
        return getPreferences().getString(PUSH_TOKEN, "");
    }

    public void setLastPushArticleId(long articleId) {
        getPreferences().edit().putLong(LAST_PUSH_ARTICLE_ID, articleId).apply();
    }

    public long getLastPushArticleId() {
        return getPreferences().getLong(LAST_PUSH_ARTICLE_ID, 0);
    }

    public void setDefaultImageQuality(ImageQuality defaultImageQuality) {
        // This only matters while getImageQuality has not yet cached a value; once it has,
        // changing the default has no effect until the process restarts.
        SettingsManager.defaultImageQuality = defaultImageQuality;
    }

    public void setImageQuality(ImageQuality imageQuality) {
        // The cache is updated before the write, so getImageQuality returns the new value right
        // away even if the disk write is still pending.
        SettingsManager.imageQuality = imageQuality;

        getPreferences().edit().putInt(IMAGE_QUALITY_SETTING, imageQuality.ordinal()).apply();
    }

    public ImageQuality getImageQuality() {
        if (imageQuality == null) {
            imageQuality = defaultImageQuality;
            // Integer.MAX_VALUE marks a missing key; it always fails the range check below, so the
            // default already assigned stays. For example, stored 2 gives values()[2], while no
            // key leaves defaultImageQuality.
            int imageQualityInt = getPreferences().getInt(IMAGE_QUALITY_SETTING, Integer.MAX_VALUE);
            if (imageQualityInt < ImageQuality.values().length) {
                imageQuality = ImageQuality.values()[imageQualityInt];
            }
        }
        return imageQuality;
    }

    public int getLastIntroShowVersion() {
        return getPreferences().getInt(LAST_INTRO_SHOW_VERSION, 0);
    }

    public void setLastIntroShowVersion(int lastIntroShowVersion) {
        getPreferences().edit().putInt(LAST_INTRO_SHOW_VERSION, lastIntroShowVersion).apply();
    }

    public void setIsEnrolledInExperiment(boolean isEnrolledInExperiment) {
        getPreferences().edit().putBoolean(IS_ENROLLED_IN_EXPERIMENT, isEnrolledInExperiment).apply();
    }

    public boolean isEnrolledInExperiment() {
        return getPreferences().getBoolean(IS_ENROLLED_IN_EXPERIMENT, false);
    }

    public boolean needTryEnrollInExperiment() {
        // True only while the key is absent. Calling setIsEnrolledInExperiment with either true or
        // false makes it false, and clear() makes it true again.
        return !getPreferences().contains(IS_ENROLLED_IN_EXPERIMENT);
    }

    public String getServiceSettingsIconUrl() {
        // Null when the service has not supplied a value; the same holds for the source icon URL
        // and the advertisement zone.
        return getPreferences().getString(SERVICE_SETTINGS_ICON_URL, null);
    }

    public void setServiceSettingsIconUrl(String iconUrl) {
        getPreferences().edit().putString(SERVICE_SETTINGS_ICON_URL, iconUrl).apply();
    }

    public String getServiceSettingsSourceIconUrl() {
        return getPreferences().getString(SERVICE_SETTINGS_SOURCE_ICON_URL, null);
    }

    public void setServiceSettingsSourceIconUrl(String sourceIconUrl) {
        getPreferences().edit().putString(SERVICE_SETTINGS_SOURCE_ICON_URL, sourceIconUrl).apply();
    }

    public boolean isServiceSettingsSupportAdvertisement() {
        return getPreferences().getBoolean(SERVICE_SETTINGS_SUPPORT_ADVERTISEMENT, false);
    }

    public void setServiceSettingsSupportAdvertisement(boolean isSupportAdvertisement) {
        getPreferences().edit().putBoolean(SERVICE_SETTINGS_SUPPORT_ADVERTISEMENT, isSupportAdvertisement).apply();
    }

    public int getServiceSettingsAdvertisementStart() {
        return getPreferences().getInt(SERVICE_SETTINGS_ADVERTISEMENT_START, 0);
    }

    public void setServiceSettingsAdvertisementStart(int start) {
        getPreferences().edit().putInt(SERVICE_SETTINGS_ADVERTISEMENT_START, start).apply();
    }

    public int getServiceSettingsAdvertisementRepeat() {
        // Defaults to 1, matching the setter's lower bound, so readers never get a value below 1
        // unless the preference was written elsewhere.
        return getPreferences().getInt(SERVICE_SETTINGS_ADVERTISEMENT_REPEAT, 1);
    }

    public void setServiceSettingsAdvertisementRepeat(int repeat) {
        // Clamps to at least 1; for example 0 or -3 are stored as 1.
        if(repeat < 1) {
            repeat = 1;
        }
        getPreferences().edit().putInt(SERVICE_SETTINGS_ADVERTISEMENT_REPEAT, repeat).apply();
    }

    public String getServiceSettingsAdvertisementZone() {
        return getPreferences().getString(SERVICE_SETTINGS_ADVERTISEMENT_ZONE, null);
    }

    public void setServiceSettingsAdvertisementZone(String sdkZone) {
        getPreferences().edit().putString(SERVICE_SETTINGS_ADVERTISEMENT_ZONE, sdkZone).apply();
    }

    public boolean isAppsFlyerConversionTracked() {
        return getPreferences().getBoolean(IS_APPS_FLYER_CONVERSION_TRACKED, false);
    }

    public void setAppsFlyerConversionTracked(boolean tracked) {
        getPreferences().edit().putBoolean(IS_APPS_FLYER_CONVERSION_TRACKED, tracked).apply();
    }

    public boolean isAppStoppedCorrectly() {
        // Defaults to true, so a fresh install or cleared preferences counts as a correct stop.
        return getPreferences().getBoolean(IS_APP_STOPPED_CORRECTLY, true);
    }

    public void setAppStoppedCorrectly(boolean isAppStoppedCorrectly) {
        getPreferences().edit().putBoolean(IS_APP_STOPPED_CORRECTLY, isAppStoppedCorrectly).apply();
    }

    public boolean isAppCrashed() {
        // Defaults to false until a crash is recorded through setAppCrashed(true).
        return getPreferences().getBoolean(IS_APP_CRASHED, false);
    }

    public void setAppCrashed(boolean isAppCrashed) {
        getPreferences().edit().putBoolean(IS_APP_CRASHED, isAppCrashed).apply();
    }

    public void setEditionId(long editionId) {
        getPreferences().edit().putLong(EDITION_ID, editionId).apply();
    }

    public long getEditionId() {
        // 0 means no edition id has been stored.
        return getPreferences().getLong(EDITION_ID, 0);
    }
}
