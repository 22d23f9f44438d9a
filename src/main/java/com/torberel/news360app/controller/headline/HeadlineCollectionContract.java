/*
 * Declares the view and presenter roles of a headline collection screen, linked through the View's
 * type parameter. The presenter exposes and swaps the headlines data holder, and answers questions
 * about paging, loading, errors and saving state into a Bundle. It also handles user actions on
 * headlines and promo cards. The view renders lists, snackbars, dialogs and navigation when the
 * presenter asks. Liked and saved checks report back through AppStorage completion callbacks
 * rather than return values.
 */
package com.torberel.news360app.controller.headline;

import android.os.Bundle;

import com.torberel.news360app.controller.BasePresenter;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.List;

public interface HeadlineCollectionContract {

    /**
     * T binds a view to the presenter type that drives it.
     */
    interface View<T extends Presenter> {

        List<Theme> addTopicVisibleThemes(AddTopicsCard addTopicsCard);

        List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard soccerWidgetCard);

        List<SoccerMatch> soccerScheduleVisibleMatches(SoccerScheduleCard soccerScheduleCard);

        void showDislikeSnackbar(Headline headline);

        /**
         * The caller supplies both the undo listener and the dismiss listener, so it decides what
         * undoing and dismissing do.
         */
        void showUndoRemoveSnackbar(android.view.View.OnClickListener undoCallback, Snackbar.OnDismissListener dismissCallback);

        /**
         * The grid presenter calls this after each add, remove and page load so the view can
         * resync with the holder it is given.
         */
        void onHeadlineListUpdated(HeadlinesDataHolder dataHolder);

        void scrollToHeadlineIndex(int headlineIndex);

        void onHeadlinesRestoreSuccess(Bundle state);

        /**
         * The grid presenter calls this only after the first-page reload animation finishes.
         */
        void restartImpressionsTracking();

        void restoreLayoutPagesIfNeeded(Bundle state);

        void onEntityLoaded(Tag tag);

        HeadlineCellFactory getHeadlineCellFactory();

        void showMuteDialog(Headline headline);

        void showOnboardingDialog();

        void showSaveToast();

        void showLikedSnackbar();

        void showRefreshErrorView();

        void showPremiumLanding();

        void reloadDataWithCleanUp(boolean reloadAdv);

        void reloadAdvertisementIfNeeded();

        void openInviteSender();

        void openSoccerHome();

        void openLeague(SoccerLeague league);

        void openProfileTheme(Theme theme, boolean removeCurrentTheme, boolean showTopics);

        /**
         * Acts as a guard for presenter callbacks: the grid presenter skips add and remove updates
         * while this is false.
         */
        boolean isCreated();
    }

    interface Presenter extends BasePresenter {

        /**
         * Order matters: the grid presenter derives its layout offset from the first card only.
         */
        List<ActionPromoCard> getActionPromoCards();

        HeadlinesDataHolder getDataHolder();

        void changeDataHolder(HeadlinesDataHolder dataHolder);

        String getScreenView();

        N360Statistics.ArticlePlace getPlace();

        boolean shouldShowAds();

        Tag getCurrentTag();

        Theme getCurrentTheme();

        HeadlinesGridStrategy getGridStrategy();

        void loadMore();

        /**
         * The grid presenter narrows this further by refusing while the data holder is in error.
         */
        boolean canLoadMoreHeadlines();

        /**
         * The grid presenter also cancels the view's current layout task after calling the base
         * version.
         */
        void loadNextPage(boolean showLoading);

        void prepareToReload();

        void refresh();

        void onViewStarted();

        /**
         * These queries take the holder as an argument, so a caller can ask about a holder other
         * than the current one.
         */
        boolean isNextPageAvailable(HeadlinesDataHolder dataHolder);

        boolean hasLoadingError(HeadlinesDataHolder dataHolder);

        boolean hasData();

        void store(Bundle state);

        boolean restore(Bundle state);

        boolean isSaved();

        void showLoading();

        boolean isHeadlineEditEnabled();

        void showError();

        boolean isLoading(HeadlinesDataHolder dataHolder);

        void onRefreshRetryClicked();

        boolean isLoadingNeeded(HeadlinesDataHolder dataHolder);

        void onExplorePressed(ActionPromoCard card);

        /**
         * In the grid presenter a client promo card, like a soccer widget, removes the promo
         * offset.
         */
        boolean isClientPromoCard(ActionPromoCard card);

        boolean hasError(HeadlinesDataHolder dataHolder);

        /**
         * The grid presenter consults this only when there is no connection error, to choose the
         * strategy's empty-state error type.
         */
        boolean hasEmptyResult(HeadlinesDataHolder dataHolder);

        boolean isErrorDataHolder();

        /**
         * The grid presenter checks this first when picking an error type, ahead of any empty
         * result.
         */
        boolean isConnectionError();

        boolean isDataHolderValid();

        boolean shouldStartLoading();

        void onDataHolderCreated();

        void onSendInviteClicked(ActionPromoCard card, N360Statistics.InvitationSharingOpenPlace invitationOpenPlace);

        void onSoccerHintPressed();

        void onSoccerWidgetPageChanged(SoccerWidgetCard card);

        void onThemeClick(AddTopicsCard addTopicsCard);

        void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard soccerScheduleCard);

        void onSoccerLeaguePressed(SoccerScheduleCard soccerScheduleCard, SoccerLeague league);

        void trackActionPromoCard(ActionPromoCard card);

        void onShowPremiumLandingClicked(N360Statistics.PremiumLandingOpenPlace fromPlace, ActionPromoCard card);

        void onHeadlineRemoveClick(Headline headline, N360Statistics.ArticleViewData articleViewData);

        void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData articleViewData);

        /**
         * Dislike and like report their outcome through the completion rather than a return value,
         * matching the state checks below.
         */
        void onDislikeStoryClick(Headline headline, N360Statistics.ArticleViewData articleViewData, AppStorage.LikedStateCompletion completion);

        void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData articleViewData, AppStorage.LikedStateCompletion completion);

        void onMuteStoryClick(Headline headline);

        /**
         * Liked and saved state use separate completion types, so the two checks cannot share a
         * callback.
         */
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);

        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);

        void createSavedPromoCardIfNeeded(SaveListener.SaveListenerParams params);
    }
}
