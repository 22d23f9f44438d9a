/*
 * Gives each callback of HeadlineCellFactory.HeadlineCellFactoryListener declared here an empty
 * default, so a listener subclass overrides only the events it cares about. Void callbacks do
 * nothing, the two boolean queries answer false and getThemeNetwork answers null. Callbacks that
 * take a completion never invoke it, so a caller waiting on that completion gets no answer unless
 * a subclass overrides the method.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Size;

/**
 * Abstract so it is only used through a subclass; any method not overridden keeps the no-op or
 * fixed answer below.
 */
public abstract class HeadlineCellFactoryListenerAdapter implements HeadlineCellFactory.HeadlineCellFactoryListener {

    @Override
    public void onGeoSettingsClick() {
    }

    @Override
    public void onBackToHomeClick() {
    }

    @Override
    public void onWelcomeOpenFootballPressed() {
    }

    @Override
    public void onInvitationPressed(ActionPromoCard card, N360Statistics.InvitationSharingOpenPlace place) {
    }

    @Override
    public void onExplorePressed(ActionPromoCard card) {
    }

    @Override
    public void onSettingsPressed() {
    }

    @Override
    public void onSetupPressed() {
    }

    @Override
    public void onSetupSoccerPressed() {
    }

    @Override
    public void onSoccerWidgetPageChanged(SoccerWidgetCard card) {
    }

    @Override
    public void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard card) {
    }

    @Override
    public void onSoccerMatchPressed(BaseSoccerWidgetCard card, SoccerMatch match) {
    }

    @Override
    public void onSoccerLeaguePressed(SoccerScheduleCard card, SoccerLeague league) {
    }

    @Override
    public void onSoccerHintPressed() {
    }

    @Override
    public void onErrorRetryClick() {
    }

    @Override
    public void onThemeClick(AddTopicsCard card) {
    }

    /**
     * Default answer is null for every theme, meaning no social network is reported unless a
     * subclass supplies one.
     */
    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    @Override
    public void onCreateAccount(ActionPromoCard promoCard, SettingsManager.SignIn signIn) {
    }

    @Override
    public void onSignPressed(boolean odnkWasHidden) {
    }

    @Override
    public void onShowPremiumLandingPressed(N360Statistics.PremiumLandingOpenPlace place, ActionPromoCard card) {
    }

    /**
     * The completion is not called here, so a cell asking for the saved state receives nothing
     * until a subclass answers it.
     */
    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
    }

    /**
     * Like checkStorySavedState, the default leaves the liked-state completion uncalled.
     */
    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
    }

    /**
     * False by default, so cells behave as if headline editing were off.
     */
    @Override
    public boolean isHeadlineEditEnabled() {
        return false;
    }

    /**
     * False by default, so cells treat the list as never being dragged.
     */
    @Override
    public boolean isScrollDragging() {
        return false;
    }

    @Override
    public void onHeadlineRemoveClick(Headline headline, N360Statistics.ArticleViewData data) {
    }

    @Override
    public void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData viewData) {
    }

    @Override
    public void onMuteStoryClick(Headline headline) {
    }

    /**
     * The completion is dropped by default; a subclass that records dislikes must call it itself.
     */
    @Override
    public void onDislikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion completion) {
    }

    /**
     * Same contract as onDislikeStoryClick: the default never reports a new liked state through
     * the completion.
     */
    @Override
    public void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion completion) {
    }

    @Override
    public void onShareStoryClick(Headline headline) {
    }

    @Override
    public void openArticle(Headline headline, HeadlineViewHolder holder) {
    }

    @Override
    public void openSource(Headline headline) {
    }

    @Override
    public void openMore(Headline headline, N360Statistics.ArticlePlace articlePlace, HeadlineViewHolder holder) {
    }

    /**
     * Ignores the image, cell type and size by default, so nothing is recorded for later loading.
     */
    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType type, Size size) {
    }

    @Override
    public void loadNewsImage(NewsImage image) {
    }

    /**
     * The completion is never called by default, so a cell that waits on it keeps whatever image
     * it already shows.
     */
    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
    }
}
