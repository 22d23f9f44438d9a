/*
 * Implements every N360Statistics method as an empty body, including the inherited trackScreen and
 * logError, so an instance ignores every call. A subclass can extend it and override only the
 * events it reports, leaving all others as no-ops. Its only state is the application context
 * captured in the constructor and exposed through getContext.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Date;

/**
 * Package-private, so only classes in the statistics package can extend or create it. Because it
 * is concrete, it also works on its own as a tracker that does nothing.
 */
class N360StatisticsBase implements N360Statistics {

    /**
     * Holds the application context rather than the context passed in, so this object does not
     * keep an Activity alive for as long as it exists.
     */
    private Context context;

    /**
     * Calls getApplicationContext immediately, so a null context throws NullPointerException here
     * rather than later.
     */
    public N360StatisticsBase(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the context stored at construction, never the Context arguments later passed to
     * startTracking or stopTracking.
     */
    public Context getContext() {
        return context;
    }

    /**
     * trackScreen and logError come from N360StatisticsSynchronous, so the dispatcher invokes them
     * on the caller's thread. An override runs on whatever thread reports the screen and should
     * stay quick.
     */
    @Override
    public void trackScreen(Activity activity, String screen, String subScreen) {

    }

    @Override
    public void trackScreen(Activity activity, String screen) {

    }

    /**
     * Errors also arrive synchronously. throwable and isFatal are passed through unchanged, and
     * this default drops them.
     */
    @Override
    public void logError(String tag, String message, Exception throwable, boolean isFatal) {

    }

    /**
     * trackTiming is declared among the asynchronous events, so unlike trackScreen it reaches an
     * override from the background queue.
     */
    @Override
    public void trackTiming(String category, String name, long timeInMillis) {

    }

    @Override
    public void bannerLoaded() {

    }

    @Override
    public void showActionPromoCard(String type) {

    }

    @Override
    public void showIntroActionPromoCard() {

    }

    @Override
    public void showInviteeIntroActionPromoCard() {

    }

    /**
     * When called through the dispatcher, every empty method from here down runs on its single
     * background thread. An override needs no locking against other asynchronous events, but it
     * does against the two synchronous ones.
     */
    @Override
    public void startSession(String currentModuleName) {

    }

    @Override
    public void timeoutExceeded(String page) {

    }

    @Override
    public void logRevenue(long revenueValue, double revenueOriginalPrice, String revenueOriginalCurrency) {

    }


    @Override
    public void setUserId(String userId) {

    }


    @Override
    public void firstGuidReceived(String guid) {

    }


    @Override
    public void share(String idMethod, ArticlePlace place) {

    }


    @Override
    public void invitationSharingOpen(InvitationSharingOpenPlace place) {

    }


    @Override
    public void invitationOpen() {

    }


    @Override
    public void invitationSent(String idMethod) {

    }


    @Override
    public void buildProfile(int age) {

    }


    @Override
    public void openSummary() {

    }


    @Override
    public void openSettings() {

    }


    @Override
    public void premiumPopUpOpen(PremiumPopUpOpenPlace place) {

    }


    @Override
    public void premiumLandingOpen(PremiumLandingOpenPlace place) {

    }


    @Override
    public void pressSubscription(String subscription) {

    }


    @Override
    public void openExplore() {

    }

    @Override
    public void openSoccerLeague(String leagueName, ThemePlace place){
    }

    @Override
    public void openSoccerTeam(String teamName, ThemePlace place){
    }

    @Override
    public void openSoccerMatch(ThemePlace place){
    }

    @Override
    public void openSoccerHome(ThemePlace place){
    }

    /**
     * The second parameter is named valueName here but kind in the interface. Java binds arguments
     * by position, so the value passed as kind arrives here.
     */
    @Override
    public void themeAdd(String value, String valueName, ThemePlace place) {

    }


    @Override
    public void themeDelete(String value, ThemePlace place) {

    }


    @Override
    public void themeChoose(String value, ThemePlace place) {

    }


    @Override
    public void showError(ErrorType errorType) {

    }


    @Override
    public void startEdit() {

    }


    @Override
    public void editionChange() {

    }


    @Override
    public void refresh() {

    }


    @Override
    public void navigationTabPress(String tabName) {

    }


    @Override
    public void dispatch() {

    }


    @Override
    public void searchWithType(SearchType type) {

    }

    @Override
    public void searchArticlesSwipe() {

    }

    @Override
    public void searchTopicsSwipe() {

    }

    @Override
    public void signIn(boolean success) {

    }


    @Override
    public void signOut() {

    }


    @Override
    public void personalizeService(PersonalizationService service, PersonalizationPlace place) {

    }


    @Override
    public void themesRearrange() {

    }


    @Override
    public void menuOpened() {

    }


    @Override
    public void contentDensityChanged(String items) {

    }


    @Override
    public void updateFont(FontsManager.FontFamily newFontFamily, boolean themeEnabled) {

    }

    @Override
    public void like(boolean active, N360Statistics.ArticlePlace place, N360Statistics.ArticleViewData data, long articleId){

    }

    @Override
    public void dislike(boolean active, N360Statistics.ArticlePlace place, N360Statistics.ArticleViewData data, long articleId){

    }

    @Override
    public void save(boolean active, N360Statistics.ArticlePlace place, N360Statistics.ArticleViewData data, long articleId){

    }

    @Override
    public void mute(boolean active, N360Statistics.ThemePlace place, String topic){

    }


    /**
     * The Date arrives as the same object the caller passed, and it is read only when the queued
     * call runs.
     */
    @Override
    public void impression(N360Statistics.ArticlePlace place, long articleId, Date date, N360Statistics.ArticleViewData data) {

    }


    @Override
    public void enrollExperiment(String label, String group) {

    }

    @Override
    public void appLink() {

    }

    @Override
    public void updateColorMode(ColorModeType newColorMode) {

    }

    @Override
    public void digestChange(DigestType type) {

    }

    @Override
    public void updateColorSchemeUpdateMode(SettingsManager.ColorSchemeMode newColorSchemeMode) {

    }

    @Override
    public void imageQualityChanged(String newState) {

    }

    @Override
    public void pushNotificationsEnabled(boolean newState) {

    }

    /**
     * The Context parameter shadows the field. Inside an override, context means the argument,
     * while getContext() returns the stored application context.
     */
    @Override
    public void startTracking(Context context) {

    }

    @Override
    public void stopTracking(Context context) {

    }

    @Override
    public void setInternalSessionId(String sessionId) {

    }



    @Override
    public void videoStart() {}

    @Override
    public void videoOpened() {}

    @Override
    public void webViewOpened() {}

    @Override
    public void introStart() {}

    @Override
    public void introStartAP(int position) {

    }

    /**
     * readStart and readEnd reach an override in the order they were queued. readEnd has the same
     * place and articleId parameters, plus openTime and readOrder.
     */
    @Override
    public void readStart(ArticlePageViewState place, long articleId) {

    }

    @Override
    public void readEnd(ArticlePageViewState place, long articleId, Date openTime, float readOrder) {

    }

    @Override
    public void openFullText(ArticlePageViewState place) {

    }

    @Override
    public void openRelated(ArticlePageViewState place, ArticleRelatedType type) {

    }

    @Override
    public void openFullStory(String articleId) {

    }

    /**
     * Overloads are told apart by parameter types, so an override must match each signature
     * exactly to replace the matching no-op.
     */
    @Override
    public void openArticle(ArticlePlace place, String source, ArticleOpenData openData, ArticleViewData viewData) {

    }

    @Override
    public void openArticle(ArticleOpenEventPlace place, String source) {

    }

    @Override
    public void openActionMenu(ArticlePlace place) {

    }

    @Override
    public void ttsPlayStoryStart(boolean isMuted) {

    }

    @Override
    public void ttsPlayStoryStop() {

    }

    @Override
    public void ttsPlayStoryError() {

    }

    @Override
    public void ttsSummarySwitch(boolean isOn) {

    }

    @Override
    public void ttsTextSwitch(boolean isOn) {

    }

    @Override
    public void ttsButtonPressed(TTSPlayerButtonType type) {

    }

    /**
     * The last of the TTS events; like the rest, the default discards the call.
     */
    @Override
    public void ttsOpenAudio(N360Statistics.TTSOpenEventPlace place) {

    }
}
