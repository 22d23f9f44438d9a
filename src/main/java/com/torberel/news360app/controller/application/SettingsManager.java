/*
 * Stores the app's user settings and usage counters in SharedPreferences through the base
 * SettingsManager. It extends that class with typed getters and setters, each mapped to its own
 * key. Share counts per app package use a separate preferences store, reached with
 * getPreferences(SHARE_PREFERENCES); everything else goes through getPreferences(). Content
 * density and vertical grid mode are also cached in static fields, so their setters must be used
 * for changes to be seen. A single instance is created lazily by getInstance and shared by all
 * callers.
 */
package com.torberel.news360app.controller.application;

import android.content.Context;

import com.torberel.news360app.tools.StringUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsManager extends com.torberel.news360app.settings.SettingsManager {

    private static final String SHARE_PREFERENCES = "SHAREPREF";
    private static final String TOP_SHARE_NUM = "TOP_SHARE_NUM";
    private static final String MENU_OPEN_COUNT = "menuOpenCount";
    private static final String NEXT_SWIPE_DOWN_HINT_SESSION_COUNT = "nextSwipeDownSessionCount";
    private static final String NEXT_ARTICLE_SWIPE_HINT_SESSION_COUNT = "nextArticleSwipeSessionCount";
    private static final String NEXT_SAVED_CARD_SESSION_COUNT = "nextSavedCardSessionCount";
    private static final String COMPETITION_CARD_SESSION_START = "competitionCardSessionStart";
    private static final String SOCCER_HINT_CARD_SESSION_START = "soccerHintCardSessionStart";
    private static final String SOCCER_HINT_CARD_CONFIRMED = "soccerHintCardConfirmed";

    private static final String CONTENT_DENSITTY_SETTING = "CONTENT_DENSITTY_SETTING";
    private static final String CONTENT_DENSITTY_MODE_SETTING = "CONTENT_DENSITTY_MODE_SETTING";
    private static final String VERTICAL_GRID_MODE = "VERTICAL_GRID";

    private static final String UNSENT_PURCHASES = "UNSENT_PURCHASES";

    private static final String TTS_SPEED = "TTS_SPEED";
    private static final String TTS_SUMMARY_ENABLED = "TTS_SUMMARY_ENABLED";
    private static final String TTS_TEXT_ENABLED = "TTS_TEXT_ENABLED";
    private static final String TTS_DEMO_START_DATE = "TTS_DEMO_START_DATE";

    private static final String EXPERIMENT_GROUP = "EXPERIMENT_GROUP";
    private static final String IS_COMPETITION_ENROLLED = "IS_COMPETITION_ENROLLED";
    private static final String INVITER_TOKEN = "INVITER_TOKEN";

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile SettingsManager instance;

    private static final String USE_GPS_LOCATION_KEY_NAME = "UseGpsLocation";
    private static final boolean USE_GPS_LOCATION_DEFAULT = false;

    private static final String PASSWORD_FIELD_SECURED = "password_field_secured";

    public static final String SHOWED_LIKE_NOTIFICATION = "ShowedLikeNotification";
    public static final String SHOWED_SAVE_NOTIFICATION = "ShowedSaveNotification";
    public static final String SHOWED_RATE_AFTER_UPDATE_DIALOG = "ShowedRateAfterUpdateDialog";
    public static final String SHOWED_FEEDBACK_DIALOG = "ShowedFeedbackDialog";
    public static final String JAVASCRIPT_ENABLED = "javaScriptEnabled";
    public static final String JAVASCRIPT_RESTORED = "javaScriptRestored";

    /**
     * Static caches, filled on first read and replaced only by the matching setters; a value
     * written to preferences any other way stays unseen until the process restarts.
     */
    private static ContentDensityMode contentDensityMode;
    private static Boolean isVerticalGridMode;

    /**
     * Only the first call's Context builds the instance; contexts passed later are ignored.
     */
    public static SettingsManager getInstance(Context context){
        if(instance == null){
            synchronized (SettingsManager.class){
                if(instance == null){
                    instance = new SettingsManager(context);
                }
            }
        }
        return instance;
    }

    protected SettingsManager(Context context) {
        super(context);
    }

    public boolean getUseGpsLocation() {
        return getPreferences().getBoolean(USE_GPS_LOCATION_KEY_NAME, USE_GPS_LOCATION_DEFAULT);
    }

    /**
     * Writes only when the value differs from the stored one or, if none is stored, from the false
     * default. Setting false before anything was stored therefore leaves the key absent.
     */
    public void setUseGpsLocation(boolean value) {
        if ((value != getUseGpsLocation()) == true)
            getPreferences().edit().putBoolean(USE_GPS_LOCATION_KEY_NAME, value).apply();
    }

    public void setPasswordFieldSecured(boolean isSecured) {
        getPreferences().edit().putBoolean(PASSWORD_FIELD_SECURED, isSecured).apply();
    }

    public boolean isPasswordFieldSecured() {
        return getPreferences().getBoolean(PASSWORD_FIELD_SECURED, true);
    }

    public boolean isJavaScriptEnabled() {
        return getPreferences().getBoolean(JAVASCRIPT_ENABLED, true);
    }

    public void setJavaScriptEnabled(boolean isEnabled) {
        getPreferences().edit().putBoolean(JAVASCRIPT_ENABLED, isEnabled).apply();
    }

    public boolean isJavaScriptRestored() {
        return getPreferences().getBoolean(JAVASCRIPT_RESTORED, false);
    }

    public void setJavaScriptRestored(boolean isRestored) {
        getPreferences().edit().putBoolean(JAVASCRIPT_RESTORED, isRestored).apply();
    }

    public Map<String, Integer> getAllShares()
    {
        // The cast is unchecked, so it holds only while every entry in the shares store is an int,
        // as increaseSharesCountForApp writes.
        return (Map<String, Integer>) getPreferences(SHARE_PREFERENCES).getAll();
    }

    public int getSharesCountForApp(String packageName)
    {
        return getPreferences(SHARE_PREFERENCES).getInt(packageName, 0);
    }

    public void increaseSharesCountForApp(String packageName)
    {
        // A package never shared reads as 0, so its first call stores 1; a count of 2 becomes 3.
        int sharesCount = getSharesCountForApp(packageName);
        getPreferences(SHARE_PREFERENCES).edit().putInt(packageName, sharesCount + 1).apply();
    }

    public void setTopSharePackageName(int index, String packageName)
    {
        // The key is TOP_SHARE_NUM with the index appended; index 0 gives "TOP_SHARE_NUM0". A null
        // or empty name removes that key, so getTopSharePackageName then returns null.
        if (!StringUtil.isNullOrEmpty(packageName))
            getPreferences().edit().putString(TOP_SHARE_NUM + String.valueOf(index), packageName).apply();
        else
            getPreferences().edit().remove(TOP_SHARE_NUM + String.valueOf(index)).apply();
    }

    public String getTopSharePackageName(int index)
    {
        return getPreferences().getString(TOP_SHARE_NUM + String.valueOf(index), null);
    }

    /**
     * Counts are keyed by the enum constant's name, so renaming a HintType constant starts its
     * count again at 0.
     */
    public int getHintDisplayCount(HintType type) {
        return getPreferences().getInt(type.name(), 0);
    }

    public void setHintDisplayCount(HintType type, int value) {
        getPreferences().edit().putInt(type.name(), value).apply();
    }

    public void incrementHintDisplayCount(HintType type) {
        int value = getHintDisplayCount(type);
        setHintDisplayCount(type, value + 1);
    }

    public void setNextSwipeDownHintSessionCount(int sessionNumber) {
        getPreferences().edit().putInt(NEXT_SWIPE_DOWN_HINT_SESSION_COUNT, sessionNumber).apply();
    }

    public int getNextSwipeDownHintSessionCount() {
        return getPreferences().getInt(NEXT_SWIPE_DOWN_HINT_SESSION_COUNT, 0);
   }

    public void setNextArticleSwipeHintSessionCount(int sessionNumber) {
        getPreferences().edit().putInt(NEXT_ARTICLE_SWIPE_HINT_SESSION_COUNT, sessionNumber).apply();
    }

    public int getNextArticleSwipeHintSessionCount() {
        // Unlike the other session counters, this one defaults to Integer.MAX_VALUE when nothing
        // is stored.
        return getPreferences().getInt(NEXT_ARTICLE_SWIPE_HINT_SESSION_COUNT, Integer.MAX_VALUE);
    }

    public void setNextSavedCardSessionCount(int sessionNumber) {
        getPreferences().edit().putInt(NEXT_SAVED_CARD_SESSION_COUNT, sessionNumber).apply();
    }

    public int getNextSavedCardSessionCount() {
        return getPreferences().getInt(NEXT_SAVED_CARD_SESSION_COUNT, 0);
    }

    /**
     * On the first query, records the current launch count as the start and keeps returning that
     * value after. apply() updates the in-memory preferences at once, so the getInt below already
     * sees the value just written.
     */
    public int getCompetitionCardSessionStart() {
        if (!getPreferences().contains(COMPETITION_CARD_SESSION_START)) {
            getPreferences().edit().putInt(COMPETITION_CARD_SESSION_START, getLaunchesCount()).apply();
        }
        return getPreferences().getInt(COMPETITION_CARD_SESSION_START, 0);
    }

    /**
     * Uses the same lazy capture as getCompetitionCardSessionStart, with its own key.
     */
    public int getSoccerHintCardSessionStart() {
        if (!getPreferences().contains(SOCCER_HINT_CARD_SESSION_START)) {
            getPreferences().edit().putInt(SOCCER_HINT_CARD_SESSION_START, getLaunchesCount()).apply();
        }
        return getPreferences().getInt(SOCCER_HINT_CARD_SESSION_START, 0);
    }

    public boolean isSoccerHintCardConfirmed() {
        return getPreferences().getBoolean(SOCCER_HINT_CARD_CONFIRMED, false);
    }

    public void setSoccerHintCardConfirmed(boolean value) {
        getPreferences().edit().putBoolean(SOCCER_HINT_CARD_CONFIRMED, value).apply();
    }

    public int getMenuOpenCount()
    {
        return getPreferences().getInt(MENU_OPEN_COUNT, 0);
    }

    public void setMenuOpenCount(int value) {
        getPreferences().edit().putInt(MENU_OPEN_COUNT, value).apply();
    }

    public void incrementMenuOpenCount()
    {
        int count = getMenuOpenCount();
        setMenuOpenCount(count + 1);
    }

    /**
     * Persists the enum ordinal, so reordering ContentDensityMode changes what stored values mean.
     */
    public void setContentDensityMode(ContentDensityMode contentDensityMode) {
        SettingsManager.contentDensityMode = contentDensityMode;
        getPreferences().edit().putInt(CONTENT_DENSITTY_MODE_SETTING, contentDensityMode.ordinal()).apply();
    }

    public ContentDensityMode getContentDensityMode() {
        // The mode is resolved only once per process; later calls return the cached value.
        if (contentDensityMode == null) {
            contentDensityMode = ContentDensityMode.AUTO;
            if (getPreferences().contains(CONTENT_DENSITTY_MODE_SETTING)) {
                // The MAX_VALUE default never fails the bounds check below, so an unreadable value
                // leaves AUTO; a stored index of 5 with three modes likewise keeps AUTO.
                int modeIndex = getPreferences().getInt(CONTENT_DENSITTY_MODE_SETTING, Integer.MAX_VALUE);
                if (modeIndex < ContentDensityMode.values().length) {
                    contentDensityMode = ContentDensityMode.values()[modeIndex];
                }
            } else if(!getPreferences().getBoolean(CONTENT_DENSITTY_SETTING, true)) {
                contentDensityMode = ContentDensityMode.LOW;
            }
        }

        return contentDensityMode;
    }

    /**
     * Checks only the mode-index key, so it is false even when getContentDensityMode derived LOW
     * from the boolean key.
     */
    public boolean isContentDensityModeSet() {
        return  getPreferences().contains(CONTENT_DENSITTY_MODE_SETTING);
    }

    public void setVerticalGridMode(boolean value) {
        getPreferences().edit().putBoolean(VERTICAL_GRID_MODE, value).apply();
        isVerticalGridMode = value;
    }

    public boolean isVerticalGridMode() {
        if (isVerticalGridMode == null) {
            // An absent key reads as false and is cached like a stored value.
            isVerticalGridMode = getPreferences().getBoolean(VERTICAL_GRID_MODE, false);
        }

        return isVerticalGridMode;
    }

    /**
     * Lets callers tell an explicit false apart from the absent-key default that
     * isVerticalGridMode returns.
     */
    public boolean isVerticalModeStored() {
        return  getPreferences().contains(VERTICAL_GRID_MODE);
    }

    /**
     * Set semantics: adding data already present leaves the stored set unchanged. The copy from
     * getUnsentPurchases is edited and written back whole.
     */
    public void putUnsentPurchase(String purchaseData) {
        Set<String> purchases = getUnsentPurchases();
        purchases.add(purchaseData);
        getPreferences().edit().putStringSet(UNSENT_PURCHASES, purchases).apply();
    }

    /**
     * Removing data that is not in the set still rewrites the same set.
     */
    public void removeUnsentPurchase(String purchaseData) {
        Set<String> purchases = getUnsentPurchases();
        purchases.remove(purchaseData);
        getPreferences().edit().putStringSet(UNSENT_PURCHASES, purchases).apply();
    }

    // Returns a copy, since the set held by SharedPreferences must not be modified
    public Set<String> getUnsentPurchases() {
        return new HashSet<String>(getPreferences().getStringSet(UNSENT_PURCHASES, new HashSet<String>()));
    }

    public void setTTSSpeed(float speed) {
        getPreferences().edit().putFloat(TTS_SPEED, speed).apply();
    }

    public float getTTSSpeed() {
        // Speed defaults to 1 when never set.
        return getPreferences().getFloat(TTS_SPEED, 1f);
    }

    public void setTTSDemoStartDate() {
        // Stores wall-clock milliseconds; every call overwrites the earlier start time.
        getPreferences().edit().putLong(TTS_DEMO_START_DATE, System.currentTimeMillis()).apply();
    }

    public long ttsDemoStartDate() {
        // Returns 0 when the demo was never started; isTTSDemoStarted tells that case apart from a
        // stored value.
        return getPreferences().getLong(TTS_DEMO_START_DATE, 0);
    }

    boolean isTTSDemoStarted() {
        return getPreferences().contains(TTS_DEMO_START_DATE);
    }

    public boolean isTTSSummaryEnabled() {
        return getPreferences().getBoolean(TTS_SUMMARY_ENABLED, true);
    }

    public void setTTSSummaryEnabled(boolean isEnabled) {
        getPreferences().edit().putBoolean(TTS_SUMMARY_ENABLED, isEnabled).apply();
    }

    public boolean isTTSTextEnabled() {
        return getPreferences().getBoolean(TTS_TEXT_ENABLED, true);
    }

    public void setTTSTextEnabled(boolean isEnabled) {
        getPreferences().edit().putBoolean(TTS_TEXT_ENABLED, isEnabled).apply();
    }

    public ExperimentGroup getExperimentGroup() {
        // The group is stored as its ordinal, defaulting to UNKNOWN's index 0. A stored index
        // outside 0–2 makes the array lookup below throw ArrayIndexOutOfBoundsException.
        int variantId = getPreferences().getInt(EXPERIMENT_GROUP, ExperimentGroup.UNKNOWN.ordinal());
        return ExperimentGroup.values()[variantId];
    }

    public void setExperimentGroup(ExperimentGroup variant) {
        getPreferences().edit().putInt(EXPERIMENT_GROUP, variant.ordinal()).apply();
    }

    /**
     * Only sets the flag to true; no method here sets it back to false.
     */
    public void setCompetitionEnrolled() {
        getPreferences().edit().putBoolean(IS_COMPETITION_ENROLLED, true).apply();
    }

    public boolean isCompetitionEnrolled() {
        return getPreferences().getBoolean(IS_COMPETITION_ENROLLED, false);
    }

    public void clearInviterToken() {
        getPreferences().edit().remove(INVITER_TOKEN).apply();
    }

    public void setInviterToken(String token) {
        getPreferences().edit().putString(INVITER_TOKEN, token).apply();
    }

    public String getInviterToken() {
        return getPreferences().getString(INVITER_TOKEN, null);
    }

    /**
     * Each constant's name is the preferences key for that hint's display count.
     */
    public enum HintType {
        SWIPE_DOWN,
        SWIPE_UP,
        USE_EXPLORER,
        ACTIONBAR_ADD,
        LONG_TAP,
        ARTICLE_LIKE,
        ARTICLE_SWIPE,
        WELCOME_CARD,
        TUTORIAL_CARD,
        MENU_EDIT,
        SAVED_CARD,
        SOCCER_INTO_CARD,
        PREMIUM_INTRODUCTION_CARD,
        PREMIUM_INTRODUCTION_FEATURE_CARD,
        INVITATION_CARD
    }

    /**
     * Ordinals are persisted, so new constants must go at the end to keep stored values
     * meaningful.
     */
    public enum ContentDensityMode {
        AUTO,
        HIGH,
        LOW
    }

    /**
     * Ordinals are persisted; UNKNOWN must stay at index 0 because it is the default read back.
     */
    public enum ExperimentGroup {
        UNKNOWN,
        ENROLLED_OLD,
        ENROLLED_NEW
    }
}
