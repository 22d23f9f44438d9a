/*
 * Presents a scrollable headline grid whose content comes from one swappable HeadlinesDataHolder,
 * and mixes in action promo cards that are built locally or taken from the server response.
 * changeDataHolder shuts down the old holder, registers this presenter as the new holder's
 * listener and rebuilds the client-side cards. headlinesLoaded then merges the server cards on a
 * first-page or reload result, or just asks the view to refresh for a later page. Save, like,
 * dislike and mute go through an onboarding gate and then through ArticleStorageHelper, whose
 * results come back as snackbars or toasts on the view. store and restore carry the holder and the
 * card list across a Bundle, and a temporary listener catches the first result after a restore.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.OnboardingDialog;
import com.torberel.news360app.controller.headline.gridstrategy.CategoryGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.SavedGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.TagGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.UnauthorizedSavedGridStrategy;
import com.torberel.news360app.controller.helper.ArticleStorageHelper;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoImpressionsHolder;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SavedCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerMatchCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerFollowingDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerMatchDataHolderDeprecated;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Base presenter for headline collection screens, parameterised by the concrete view contract it
 * drives. It listens both to article storage changes (through ArticleStorageHelper) and to the
 * current data holder's load events.
 */
public abstract class HeadlineCollectionPresenter<T extends HeadlineCollectionContract.View> implements HeadlineCollectionContract.Presenter, ArticleStorageHelper.Listener, HeadlinesDataHolder.HeadlinesDataHolderListener {

    /**
     * Bundle key for the parcelable restore copy of the current data holder; its value may be null
     * when there was nothing worth storing.
     */
    private static final String HEADLINE_DATA_HOLDER_KEY = "HEADLINE_DATA_HOLDER_KEY";
    /**
     * Bundle key for the parcelled list of action promo cards, read back in onDataHolderRestored.
     */
    private static final String ACTIONPROMO_CARDS_KEY = "actionPromoCards";

    /**
     * The card list the view renders; getActionPromoCards returns this same instance. It is final
     * and changed only in place, so a view holding the reference always sees the current cards.
     * Each type appears at most once when cards are added through processCard.
     */
    protected final ArrayList<ActionPromoCard> actionPromoCards = new ArrayList<>();

    /**
     * Set once in the constructor; many callbacks call into it without a null check.
     */
    protected T view;
    /**
     * Starts as a non-home CategoryGridStrategy and is replaced from createGridStrategy whenever a
     * data holder is created or restored.
     */
    protected HeadlinesGridStrategy gridStrategy;
    /**
     * Current source of headlines; null before loading, after showLoading and after destroy, so
     * most readers check for null first.
     */
    protected HeadlinesDataHolder dataHolder;
    protected ArticleStorageHelper storageHelper;

    /**
     * Wires the storage helper with this presenter as its listener. The grid strategy falls back
     * to a non-home category layout until a data holder exists.
     */
    public HeadlineCollectionPresenter(T view) {
        this.view = view;
        Context context = getContext();
        this.storageHelper = new ArticleStorageHelper(getContext(), this);
        setGridStrategy(new CategoryGridStrategy(false, context));
    }

    //region ------ Action Promo Cards -----
    //region - Actions -
    @Override
    public void onExplorePressed(ActionPromoCard card) {
        // Client-built cards have no server record, so only server cards report a click impression
        // here.
        if (canSendImpression(card)) {
            GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        }
    }

    @Override
    public void onSoccerHintPressed() {
        // Once confirmed, shouldShowSoccerHintPromoCard returns false, so the hint card is not
        // created again on the next holder change.
        getSettings().setSoccerHintCardConfirmed(true);
    }

    @Override
    public void onSoccerLeaguePressed(SoccerScheduleCard card, SoccerLeague league) {
        // Reports the click before navigating, so the impression is recorded even if opening the
        // league fails.
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        view.openLeague(league);
    }

    @Override
    public void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard card) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        view.openSoccerHome();
    }


    @Override
    public void onThemeClick(AddTopicsCard card) {
        ActionPromoImpressionsHolder actionPromoImpressionsHolder = GApp.instance.getActionPromoImpressionsHolder();
        actionPromoImpressionsHolder.sendClickImpression(card);
    }

    @Override
    public void onSoccerWidgetPageChanged(SoccerWidgetCard card) {
        // A page swipe is counted as a click, and it also reports which matches are visible after
        // the swipe, read from the view at the moment of the call.
        ActionPromoImpressionsHolder actionPromoImpressionsHolder = GApp.instance.getActionPromoImpressionsHolder();
        actionPromoImpressionsHolder.sendClickImpression(card);
        actionPromoImpressionsHolder.sendVisibleTokensImpressions(card, soccerWidgetVisibleCodes(card));
    }

    //endregion

    //region - Impressions -
    @Override
    public List<ActionPromoCard> getActionPromoCards() {
        // Returns the live field rather than a copy, so any change a caller makes also changes the
        // presenter's cards.
        return actionPromoCards;
    }

    @Override
    public void trackActionPromoCard(ActionPromoCard card) {
        // Runs once per card, while it is not yet marked shown: fires the statistics event and
        // bumps the matching hint counter.
        if (!card.isShown()) {
            onPromoCardWillBeShown(card);
        }

        // Server cards send one show impression with the tracking codes the view currently shows.
        // This method does not set the shown flag for them. Client cards send nothing and are
        // flagged shown here, so later calls skip onPromoCardWillBeShown.
        if (canSendImpression(card)) {
            if (!card.isShown()) {
                List<String> codes = actionPromoCardCodes(card);
                GApp.instance.getActionPromoImpressionsHolder().sendShowImpression(card, codes);
            }
        } else {
            card.setShown(true);
        }
    }

    /**
     * Picks the visible tracking codes by concrete card class; other card types yield null, which
     * is passed on to sendShowImpression unchanged.
     */
    private List<String> actionPromoCardCodes(ActionPromoCard card) {
        if (card instanceof AddTopicsCard) {
            return addTopicVisibleCodes((AddTopicsCard) card);
        } else if  (card instanceof SoccerScheduleCard) {
            return soccerScheduleVisibleCodes((SoccerScheduleCard) card);
        } else if (card instanceof SoccerWidgetCard) {
            return soccerWidgetVisibleCodes((SoccerWidgetCard) card);
        } else {
            return null;
        }
    }

    private List<String> addTopicVisibleCodes(AddTopicsCard card) {
        List<String> codes = new ArrayList<>();

        // Asks the view which themes of the card are on screen; a null answer yields an empty code
        // list rather than null.
        List<Theme> themes = view.addTopicVisibleThemes(card);
        if (themes != null) {
            for (Theme theme : themes) {
                codes.add(theme.getTrackingCode());
            }
        }
        return codes;
    }

    private List<String> soccerScheduleVisibleCodes(SoccerScheduleCard card) {
        return getSoccerMatchCodes(view.soccerScheduleVisibleMatches(card));
    }

    private List<String> soccerWidgetVisibleCodes(SoccerWidgetCard card) {
        return getSoccerMatchCodes(view.soccerWidgetVisibleMatches(card));
    }

    /**
     * Maps matches to tracking codes in order; a null list gives an empty list, so callers never
     * get null from the soccer paths.
     */
    private List<String> getSoccerMatchCodes(List<SoccerMatch> matches) {
        List<String> codes = new ArrayList<>();

        if (matches != null) {
            for (SoccerMatch match : matches) {
                codes.add(match.getTrackingCode());
            }
        }
        return codes;
    }

    /**
     * The generic statistics event fires for every card type; the switch adds per-type
     * bookkeeping. Types not listed, for example SoccerHint or server cards, get only the generic
     * event.
     */
    private void onPromoCardWillBeShown(ActionPromoCard card) {
        N360StatisticsDispatcher.getProxy(getContext()).showActionPromoCard(card.getCardType().name());
        switch (card.getCardType()) {
            case Tutorial:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.TUTORIAL_CARD);
                break;
            case Welcome:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.WELCOME_CARD);
                break;
            case Intro:
                N360StatisticsDispatcher.getProxy(getContext()).showIntroActionPromoCard();
                break;
            case InviteeIntro:
                N360StatisticsDispatcher.getProxy(getContext()).showInviteeIntroActionPromoCard();
                break;
            case Saved:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.SAVED_CARD);
                // Pushes the next allowed showing one launch ahead: shown at launch 5, the next
                // session count becomes 6, so shouldShowSavedPromoCard needs getLaunchesCount of
                // at least 6.
                getSettings().setNextSavedCardSessionCount(getSettings().getLaunchesCount() + 1);
                break;
            case SoccerIntro:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.SOCCER_INTO_CARD);
                break;
            case PremiumIntroduction:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.PREMIUM_INTRODUCTION_FEATURE_CARD);
                break;
            case Invitation:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.INVITATION_CARD);
                break;
        }
    }

    /**
     * Impressions go only to cards the server supplied, which is every type isClientPromoCard
     * rejects.
     */
    public boolean canSendImpression(ActionPromoCard card) {
        return !isClientPromoCard(card);
    }
    //endregion

    @Override
    public boolean isClientPromoCard(ActionPromoCard card) {
        // Lists the card types built on the device. Any other type, Invitation and the server
        // types included, falls to default and is treated as a server card.
        switch (card.getCardType()) {
            case Tutorial:
            case Welcome:
            case Intro:
            case InviteeIntro:
            case Saved:
            case SoccerIntro:
            case PremiumIntroduction:
            case SoccerMatch:
            case SoccerHint:
                return true;
            default:
                return false;
        }
    }
    //endregion

    //region ------ Shares and Saves -----
    @Override
    public void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData viewData) {
        // When the profile still needs onboarding, the view shows the dialog and the save tap is
        // dropped, not queued.
        if (!showOnboardingDialogIfNeeded()) {
            saveClickedStory(headline, viewData);
        }
    }

    private void saveClickedStory(Headline headline, N360Statistics.ArticleViewData viewData) {
        // On the saved screen the same button acts as "remove", going through the undoable
        // temporary delete instead of saving again.
        if (getDataHolder() instanceof SavedHeadlineDataHolder) {
            removeHeadlineTemporary(headline, viewData);
        } else {
            saveStory(headline, viewData);
        }
    }

    @Override
    public void onHeadlineRemoveClick(Headline headline, N360Statistics.ArticleViewData viewData) {
        // Remove is meaningful only on the saved list; from any other holder the click does
        // nothing.
        if (getDataHolder() instanceof SavedHeadlineDataHolder) {
            removeHeadlineTemporary(headline, viewData);
        }
    }

    private void saveStory(final Headline headline, final N360Statistics.ArticleViewData viewData) {
        // The toast appears when either the saved state or the like state changed; a call where
        // neither changed shows nothing.
        storageHelper.saveStory(headline, viewData, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean saved, boolean likeChanged) {
                if (saved || likeChanged) {
                    view.showSaveToast();
                }
            }
        });
    }

    private void removeHeadlineTemporary(final Headline headline, final N360Statistics.ArticleViewData viewData) {
        // The undo snackbar is shown before the delete is posted, so the user can undo as soon as
        // the row disappears.
        showUndoRemoveSnackbar(headline, viewData);

        // Captured now, because the undo and dismiss listeners run later, when getDataHolder may
        // already point elsewhere.
        final SavedHeadlineDataHolder savedDataHolder = (SavedHeadlineDataHolder) getDataHolder();

        // Posted to the main handler so the row removal runs after the current click handling has
        // returned, not inside it.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                savedDataHolder.temporaryDelete(headline);
            }
        });
    }

    private void showUndoRemoveSnackbar(final Headline headline, final N360Statistics.ArticleViewData viewData) {
        View.OnClickListener undoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the holder again at click time and only undoes when it is still a
                // saved-headlines holder; after a screen switch the undo is ignored.
                HeadlinesDataHolder dataHolder = getDataHolder();
                if (dataHolder instanceof SavedHeadlineDataHolder) {
                    SavedHeadlineDataHolder headlineDataHolder = (SavedHeadlineDataHolder) dataHolder;
                    headlineDataHolder.undoTemporaryDelete(headline);
                }
            }
        };

        // The storage delete and the "unsave" statistic happen only when the snackbar is
        // dismissed. Until then the removal exists only in the holder and can be undone.
        Snackbar.OnDismissListener dismissListener = new Snackbar.OnDismissListener() {
            @Override
            public void onDismiss() {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Deletes the article from the Saved sync list in persistent storage; the
                        // headline id is captured from the click that started the removal.
                        AppStorage.getInstance(HeadlineCollectionPresenter.this.getContext()).deleteArticle(this, headline.getId(), ArticleStorage.SyncType.Saved);
                        // Reports save(false) with the current place, which getPlace computes at
                        // dismiss time rather than at click time.
                        N360StatisticsDispatcher.getProxy(HeadlineCollectionPresenter.this.getContext()).save(false , HeadlineCollectionPresenter.this.getPlace(), viewData, headline.getId());
                    }
                });
            }
        };

        view.showUndoRemoveSnackbar(undoListener, dismissListener);
    }


    @Override
    public void onMuteStoryClick(Headline headline) {
        // The mute dialog is gated by the same onboarding check as save and like.
        if (!showOnboardingDialogIfNeeded()) {
            view.showMuteDialog(headline);
        }
    }

    @Override
    public void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion completion) {
        if (!showOnboardingDialogIfNeeded()) {
            likeStory(headline, viewData, completion);
        }
    }

    private void likeStory(final Headline headline, final N360Statistics.ArticleViewData viewData, final AppStorage.LikedStateCompletion completion) {
        // Wraps the caller's completion: the liked snackbar appears only when the result is true,
        // and the caller is then always told both flags. A null completion is allowed.
        storageHelper.likeStory(headline, viewData, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean result, boolean dislikeRemoved) {
                if (result) {
                    view.showLikedSnackbar();
                }
                if (completion != null) {
                    completion.invoke(result, dislikeRemoved);
                }
            }
        });
    }

    @Override
    public void onDislikeStoryClick(final Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion completion) {
        if (!showOnboardingDialogIfNeeded()) {
            dislikeStory(headline, viewData, completion);
        }
    }

    private void dislikeStory(final Headline headline, final N360Statistics.ArticleViewData viewData, final AppStorage.LikedStateCompletion completion) {
        // Mirrors likeStory, but the snackbar depends on the second flag and carries the headline
        // so the view can offer follow-up actions.
        storageHelper.dislikeStory(headline, viewData, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                if (disliked) {
                    view.showDislikeSnackbar(headline);
                }
                if (completion != null) {
                    completion.invoke(liked, disliked);
                }
            }
        });
    }

    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
        // Pure pass-through; the storage helper owns the lookup and calls the completion itself.
        storageHelper.checkStorySavedState(headline, completion);
    }

    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
        storageHelper.checkStoryLikedState(headline, completion);
    }

    //endregion

    //region ------ Restore and Destroy ------

    @Override
    public boolean restore(Bundle bundle) {
        // Returns false and leaves the presenter untouched when the bundle holds no data holder,
        // which store writes when the holder was null or was the error placeholder. The grid
        // strategy and the promo cards are restored before the headlines start loading, so the
        // first callback sees them.
        boolean restored = false;

        dataHolder = (HeadlinesDataHolder) bundle.getParcelable(HEADLINE_DATA_HOLDER_KEY);
        if (dataHolder != null) {
            restored = true;
            setGridStrategy(createGridStrategy(dataHolder));

            onDataHolderRestored(bundle);

            restoreHeadlines(bundle);
        }

        return restored;
    }

    private void restoreHeadlines(final Bundle bundle) {
        // A one-shot listener: it ignores add and remove events while restoring, then hands the
        // holder back to this presenter on the first load result. Later loads therefore reach
        // headlinesLoaded as usual.
        dataHolder.setListener(new HeadlinesDataHolder.HeadlinesDataHolderListener() {
            @Override
            public void headlinesLoaded(HeadlinesDataHolder dataHolder, boolean reloaded, Exception error) {
                dataHolder.setListener(HeadlineCollectionPresenter.this);
                if (error != null) {
                    onHeadlinesRestoreFail();
                } else {
                    onHeadlinesRestoreSuccess(bundle);
                }
            }

            @Override
            public void headlineAdded(HeadlinesDataHolder dataHolder, int index) {

            }

            @Override
            public void headlineRemoved(HeadlinesDataHolder dataHolder, int index) {

            }
        });
        // Starts the holder's own restore; the result arrives through the temporary listener
        // above.
        dataHolder.restoreHeadlines();
    }

    protected void onHeadlinesRestoreSuccess(Bundle bundle) {
        // If the view is gone, the restored result is dropped. Otherwise the page layout is
        // rebuilt before headlinesLoaded is replayed with reloaded false, so
        // processHeadlinesLoaded takes the first-page path only when the holder reports a first
        // page.
        if (view.isCreated()) {
            view.restoreLayoutPagesIfNeeded(bundle);
            headlinesLoaded(dataHolder, false, null);

            view.onHeadlinesRestoreSuccess(bundle);
        }
    }

    private void onHeadlinesRestoreFail() {
        if (view.isCreated()) {
            // On a failed restore the grid goes back to the top and the holder reloads from
            // scratch.
            view.scrollToHeadlineIndex(0);
            this.dataHolder.reloadHeadlines(false);
        }
    }

    @Override
    public void store(Bundle bundle) {
        // Stores a restore copy rather than the live holder, and skips the error placeholder so
        // that a restore does not bring back the error screen. The promo cards are stored in every
        // case.
        HeadlinesDataHolder forStoring = (dataHolder != null && !isErrorDataHolder()) ? dataHolder.createRestoreCopy() : null;
        bundle.putParcelableArrayList(ACTIONPROMO_CARDS_KEY, actionPromoCards);
        bundle.putParcelable(HEADLINE_DATA_HOLDER_KEY, forStoring);
    }

    @Override
    public void destroy() {
        // Shuts down and drops the holder; later calls such as loadNextPage or refresh need a new
        // holder first.
        if (dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }
    }

    protected void onDataHolderRestored(Bundle bundle) {
        // Replaces the contents of the final list instead of the field, so the view's reference
        // stays valid. Subclasses can override this to restore more state from the same bundle.
        ArrayList<ActionPromoCard> actionPromoCards = bundle.getParcelableArrayList(ACTIONPROMO_CARDS_KEY);

        this.actionPromoCards.clear();
        this.actionPromoCards.addAll(actionPromoCards);
    }


    @Override
    public void onDataHolderCreated() {
        // Keeps the layout in step with the holder type, for example SavedGridStrategy for a
        // saved-headlines holder.
        setGridStrategy(createGridStrategy(dataHolder));
    }
    //endregion

    //region ------ Loading -----
    @Override
    public void showError() {
        // The error screen is a cluster holder with a null theme, exactly the shape
        // isErrorDataHolder recognises.
        ClustersDataHolder dataHolder = new ClustersDataHolder((Theme)null);
        dataHolder.setErrorType(AsyncServerCommand.ErrorType.SERVER_ERROR);
        changeDataHolder(dataHolder);
        view.reloadDataWithCleanUp(true);
    }

    @Override
    public void showLoading() {
        // Passing null shuts down the current holder and leaves none. Because the second block in
        // changeDataHolder is skipped for null, the promo cards are not cleared here.
        changeDataHolder(null);
        view.reloadDataWithCleanUp(true);
    }

    @Override
    public void changeDataHolder(HeadlinesDataHolder newDataHolder) {
        // A null argument always counts as a change. An equal holder keeps the existing instance
        // alive, not shut down, but the listener and cards are still refreshed below. For example,
        // passing an equal holder rebuilds the cards without dropping already loaded headlines.
        boolean dataHolderChanged = newDataHolder == null || !newDataHolder.equals(dataHolder);

        if (dataHolderChanged) {
            if (dataHolder != null) {
                dataHolder.shutdown();
            }

            dataHolder = newDataHolder;
        }

        if (dataHolder != null) {
            dataHolder.setListener(this);
            // Cards are cleared and rebuilt from current settings for the new holder type; server
            // cards are added later, on the first page load.
            clearPromoCards();
            updateActionPromoCards();
            view.reloadAdvertisementIfNeeded();
        }
    }

    @Override
    public void loadNextPage(boolean cleanUp) {
        // No null check: call only while a holder exists, for example after shouldStartLoading or
        // canLoadMoreHeadlines returned true.
        dataHolder.loadNextPage(cleanUp);
    }

    @Override
    public void loadMore() {
        // Guards against a double request while a page is loading or when the holder has no more
        // headlines.
        if (canLoadMoreHeadlines()) {
            loadNextPage(false);
        }
    }

    @Override
    public void prepareToReload() {
        // Re-registers this presenter after clearing, so the next load reports to headlinesLoaded
        // even if a temporary restore listener was installed.
        this.dataHolder.clearHeadlines();
        this.dataHolder.setListener(this);
    }

    @Override
    public void refresh() {
        dataHolder.refreshHeadlines();
    }

    @Override
    public void onRefreshRetryClicked() {
        refresh();
    }

    @Override
    public void onSendInviteClicked(ActionPromoCard promoCard, N360Statistics.InvitationSharingOpenPlace place) {
        if (canSendImpression(promoCard)) {
            GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(promoCard);
        }
        N360StatisticsDispatcher.getProxy(getContext()).invitationSharingOpen(place);
        view.openInviteSender();
    }

    @Override
    public void onShowPremiumLandingClicked(N360Statistics.PremiumLandingOpenPlace place, ActionPromoCard promoCard) {
        if (promoCard != null && canSendImpression(promoCard)) {
            GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(promoCard);
        }
        N360StatisticsDispatcher.getProxy(getContext()).premiumLandingOpen(place);
        view.showPremiumLanding();
    }
    //endregion

    @Override
    public Theme getCurrentTheme() {
        // A tag from an entity holder wins; otherwise the theme of a cluster holder is used; any
        // other holder gives null.
        Theme theme = getCurrentTag();

        if (theme == null && getDataHolder() instanceof ClustersDataHolder) {
            theme = ((ClustersDataHolder) getDataHolder()).getTheme();
        }

        return theme;
    }

    @Override
    public Tag getCurrentTag() {
        return getDataHolder() instanceof EntityHeadlinesDataHolder ? ((EntityHeadlinesDataHolder) getDataHolder()).getEntity() : null;
    }

    //region ------ DataHolder -----
    @Override
    public boolean shouldStartLoading() {
        // True only for an existing holder that is neither loading nor loaded, so a finished or
        // in-flight holder never starts again.
        return this.dataHolder != null && !dataHolder.isLoading() && !dataHolder.isLoaded();
    }

    @Override
    public boolean canLoadMoreHeadlines() {
        // Null-safe: without a holder no more headlines are reported.
        return dataHolder != null && dataHolder.hasMoreHeadlines() && !dataHolder.isLoading();
    }

    @Override
    public HeadlinesDataHolder getDataHolder() {
        return dataHolder;
    }

    @Override
    public String getScreenView() {
        // Returns a fixed screen name per holder class, or null when there is no holder.
        if (dataHolder != null) {
            if (dataHolder instanceof SoccerMatchDataHolderDeprecated) {
                return "Soccer";
            } else if (dataHolder instanceof SavedHeadlineDataHolder) {
                return "Saved";
            } else {
                return "Grid";
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean isConnectionError() {
        boolean result = false;
        boolean hasDataHolder = dataHolder != null;

        // Reports a connection error either when the device is offline and the holder is not
        // loading, or when the holder's last error was an unknown host. The second case holds even
        // while a load is in progress.
        boolean notLoadingNoConnection = !GApp.instance.canUseInternet() && hasDataHolder && !dataHolder.isLoading();
        boolean notLoadingUnknownHost = hasDataHolder && dataHolder.getErrorType() == AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR;
        if (notLoadingNoConnection || notLoadingUnknownHost) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean isLoadingNeeded(HeadlinesDataHolder dataHolder) {
        // With a null holder, isLoading is false, isNextPageAvailable is true and hasLoadingError
        // is false, so loading counts as needed.
        return (isLoading(dataHolder) || isNextPageAvailable(dataHolder)) && !hasLoadingError(dataHolder);
    }

    @Override
    public boolean hasLoadingError(HeadlinesDataHolder dataHolder) {
        // An error or an empty result counts only once loading has stopped; during a load this is
        // always false.
        return !isLoading(dataHolder) && (hasError(dataHolder) || hasEmptyResult(dataHolder));
    }

    @Override
    public boolean isLoading(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.isLoading();
    }

    @Override
    public boolean hasError(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.isError();
    }

    @Override
    public boolean hasEmptyResult(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.hasEmptyResult();
    }

    @Override
    public boolean isNextPageAvailable(HeadlinesDataHolder dataHolder) {
        // Unlike the other checks, a null holder counts as "more available", which is what makes
        // isLoadingNeeded true before any holder exists.
        return dataHolder == null || dataHolder.hasMoreHeadlines();
    }

    @Override
    public boolean hasData() {
        return getDataHolder() != null;
    }

    @Override
    public boolean isDataHolderValid() {
        boolean notNull = dataHolder != null;
        boolean notError = !isErrorDataHolder();
        return notNull && notError;
    }

    @Override
    public boolean isErrorDataHolder() {
        // The placeholder built by showError is the only holder the shown code creates with a null
        // theme; store and isDataHolderValid use this test to skip it.
        return dataHolder instanceof ClustersDataHolder && ((ClustersDataHolder) dataHolder).getTheme() == null;
    }

    @Override
    public void headlinesLoaded(HeadlinesDataHolder dataHolder, boolean reloaded, Exception error) {
        // Drops results while the view is not created. The error type comes from the holder for
        // this load kind, not from the passed exception.
        if (view.isCreated()) {
            processHeadlinesLoaded(dataHolder, reloaded, dataHolder.getErrorType(reloaded));
        }
    }

    protected void processHeadlinesLoaded(HeadlinesDataHolder dataHolder, boolean reloaded, AsyncServerCommand.ErrorType errorType) {
        // The first page or a full reload goes through onHeadlineFirstPageLoaded, which rebuilds
        // the promo cards; later pages only refresh the grid without cleanup.
        boolean shouldReloadData = dataHolder.isFirstPage() || reloaded;
        if (shouldReloadData) {
            onHeadlineFirstPageLoaded(dataHolder, reloaded, errorType);
        } else {
            processNextHeadlinesListLoaded(dataHolder, errorType);
        }
    }

    /**
     * The order is fixed: the entity callback, then the invitee swap on the intro card, then
     * server cards, then the soccer match card.
     */
    protected void onHeadlineFirstPageLoaded(HeadlinesDataHolder dataHolder, boolean reloaded, AsyncServerCommand.ErrorType errorType) {
        Tag tag = getCurrentTag();
        if (tag != null) {
            view.onEntityLoaded(tag);
        }
        tryProcessIntroCard();
        addServerPromoCards(dataHolder);
        tryProcessSoccerMatchCard(dataHolder);
    }

    private void tryProcessIntroCard() {
        // If an Intro card exists and the profile has an inviter, it is replaced in place by an
        // InviteeIntro card, so its position in the list is kept.
        int introCardIndex = indexOfPromoCard(ActionPromoCard.ActionPromoType.Intro);
        if (introCardIndex != -1 && getInviter() != null) {
            ActionPromoCard inviteeIntro = new ActionPromoCard(ActionPromoCard.ActionPromoType.InviteeIntro);
            actionPromoCards.set(introCardIndex, inviteeIntro);
        }
    }

    private void updateActionPromoCards() {
        // Chooses the client card set by holder class; holders not listed, such as entity holders,
        // get no client cards.
        if (dataHolder instanceof ClustersDataHolder) {
            updateClusterActionPromoCards();
        } else if (dataHolder instanceof SoccerMatchDataHolderDeprecated) {
            initializeDeprecatedSoccerPromoCards();
        } else if (dataHolder instanceof SavedHeadlineDataHolder) {
            initializeSavedActionPromoCards();
        } else if (dataHolder instanceof SoccerFollowingDataHolder) {
            initializeSoccerFollowingPromoCards();
        }
    }

    private void updateClusterActionPromoCards() {
        initializeClientPromoCards();
    }

    private void initializeSavedActionPromoCards() {
        if (canShowSavedPromoCard()) {
            createSavedPromoCard();
        }
    }

    private void initializeDeprecatedSoccerPromoCards() {
        createMatchPromoCard();
    }

    private void initializeSoccerFollowingPromoCards() {
        createSoccerHintPromoCardIfNeeded();
    }

    @Override
    public void createSavedPromoCardIfNeeded(SaveListener.SaveListenerParams params) {
        // Reacts only to a save (not an unsave) on the Saved sync list, while a feed of clusters
        // is shown and no Saved card is present yet.
        boolean isSaveSync = (params.syncType == ArticleStorage.SyncType.Saved) && params.isSaved();
        boolean isClusterDataHolder = dataHolder instanceof ClustersDataHolder;
        boolean containsSavedCard = containsActionPromoCard(ActionPromoCard.ActionPromoType.Saved);

        if (isSaveSync && isClusterDataHolder && !containsSavedCard) {
            createSavedPromoCardIfNeeded();
        }
    }

    protected void processNextHeadlinesListLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType errorType) {
        // Subclasses can override this to handle later pages differently; the base only asks the
        // view to reload without cleanup.
        view.reloadDataWithCleanUp(false);
    }

    protected boolean containsActionPromoCard(ActionPromoCard.ActionPromoType type) {
        return indexOfPromoCard(type) != -1;
    }

    /**
     * Linear scan that returns the first card of the type, or -1 when there is none.
     */
    protected int indexOfPromoCard(ActionPromoCard.ActionPromoType type) {
        for (int i = 0; i < actionPromoCards.size(); i++) {
            ActionPromoCard card = actionPromoCards.get(i);
            if (card.getCardType() == type) {
                return i;
            }
        }
        return -1;
    }

    private void clearPromoCards() {
        actionPromoCards.clear();
    }

    private void initializeClientPromoCards() {
        // The order matters: shouldShowWelcomePromoCard checks whether a SoccerIntro card is
        // already in the list, so the soccer intro must be created before the welcome card.
        createTutorialPromoCardIfNeeded();
        createIntroPromoCardIfNeeded();
        createSoccerIntroPromoCardIfNeeded();
        createWelcomePromoCardIfNeeded();
        createSavedPromoCardIfNeeded();
        createPremiumIntroductionCardIfNeeded();
    }

    private void createTutorialPromoCardIfNeeded() {
        if (shouldShowTutorialPromoCard()) {
            createTutorialPromoCard();
        }
    }

    private void createSoccerIntroPromoCardIfNeeded() {
        if (shouldShowSoccerIntroPromoCard()) {
            createSoccerIntroPromoCard();
        }
    }

    private void createWelcomePromoCardIfNeeded() {
        if (shouldShowWelcomePromoCard()) {
            createWelcomePromoCard();
        }
    }

    private void createIntroPromoCardIfNeeded() {
        if (shouldShowIntroPromoCard()) {
            createIntroPromoCard();
        }
    }

    private void createSavedPromoCardIfNeeded() {
        if (shouldShowSavedPromoCard()) {
            createSavedPromoCard();
        }
    }

    private void createSoccerHintPromoCardIfNeeded() {
        if (shouldShowSoccerHintPromoCard()) {
            createSoccerHintPromoCard();
        }
    }

    private void createPremiumIntroductionCardIfNeeded() {
        if (shouldShowPremiumIntroductionCard()) {
            createPremiumIntroductionCard();
        }
    }


    private void createSoccerIntroPromoCard() {
        ActionPromoCard promoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro);
        actionPromoCards.add(promoCard);
    }

    private void createTutorialPromoCard() {
        ActionPromoCard promoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.Tutorial);
        actionPromoCards.add(promoCard);
    }

    private void createWelcomePromoCard() {
        ActionPromoCard promoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.Welcome);
        actionPromoCards.add(promoCard);
    }

    private void createIntroPromoCard() {
        // The invitee version is chosen only when there is an inviter and the service settings
        // allow advertisement; otherwise a plain Intro card is added.
        boolean serviceSettingsSupportAdvertisement = getSettings().isServiceSettingsSupportAdvertisement();
        ActionPromoCard.ActionPromoType cardType = (getInviter() != null && serviceSettingsSupportAdvertisement) ? ActionPromoCard.ActionPromoType.InviteeIntro : ActionPromoCard.ActionPromoType.Intro;

        ActionPromoCard promoCard = new ActionPromoCard(cardType);
        actionPromoCards.add(promoCard);
    }

    private void createPremiumIntroductionCard() {
        ActionPromoCard promoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.PremiumIntroduction);
        actionPromoCards.add(promoCard);
    }

    private User getInviter() {
        Profile profile = getProfile();
        // Null when there is no profile yet, which the intro logic treats as "no inviter".
        return (profile != null) ? profile.getInviter() : null;
    }

    private void createSavedPromoCard() {
        final SavedCard savedCard = new SavedCard(ActionPromoCard.ActionPromoType.Saved);
        // The first-save flag starts from the hint counter and may be cleared by the storage
        // callback. That callback can run after the card is already in the list, and then it
        // changes the card in place.
        savedCard.setSavedScreen(isSaved());
        savedCard.setFirstSave(getSettings().getHintDisplayCount(SettingsManager.HintType.SAVED_CARD) == 0);

        getArticleStorage().loadSavedHeadlineIds(ArticleStorage.SyncType.Saved, new ArticleStorage.FetchIdListCompletion() {
            @Override
            public void invoke(List<Long> result, int count) {
                // More than one saved id means this is not the first save, whatever the counter
                // says.
                if (count > 1) {
                    savedCard.setFirstSave(false);
                }
            }
        });

        actionPromoCards.add(savedCard);
    }

    public void createMatchPromoCard() {
        // Casts without checking; it is called from updateActionPromoCards only after the holder
        // was found to be a SoccerMatchDataHolderDeprecated.
        SoccerMatch match = ((SoccerMatchDataHolderDeprecated) dataHolder).getMatch();
        SoccerMatchCard action = new SoccerMatchCard();
        action.setMatch(match);

        actionPromoCards.add(action);
    }

    private void createSoccerHintPromoCard() {
        ActionPromoCard promoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.SoccerHint);
        actionPromoCards.add(promoCard);
    }

    protected boolean shouldShowSoccerIntroPromoCard() {
        boolean soccerHomeEnabled = GApp.isSoccerHomeEnabled(getContext());
        // Needs soccer intro support, no Intro card due, and the soccer home enabled.
        boolean soccerCardNeeded = isSoccerIntroCardSupported() &&
                !shouldShowIntroPromoCard() &&
                (soccerHomeEnabled);

        boolean introCardNeeded = false;

        Theme theme = getCurrentTheme();
        Profile profile = getProfile();
        // Without a profile the intro is never needed. When the current theme is the soccer home
        // it is always needed; otherwise it is needed only on first display (counter 0) and when
        // the profile has a soccer home.
        if (profile != null) {
            if (theme != null && profile.isSoccerHome(theme)) {
                introCardNeeded = true;
            } else {
                introCardNeeded = getSettings().getHintDisplayCount(SettingsManager.HintType.SOCCER_INTO_CARD) == 0;
                introCardNeeded = introCardNeeded && profile.hasSoccerHome();
            }
        }

        return soccerCardNeeded && introCardNeeded;
    }

    protected boolean shouldShowTutorialPromoCard() {
        // The tutorial shows only once (counter 0) and only together with the intro card
        // conditions.
        boolean displayNeeded = getSettings().getHintDisplayCount(SettingsManager.HintType.TUTORIAL_CARD) == 0;
        boolean shouldShowIntroPromoCard = shouldShowIntroPromoCard();

        return displayNeeded && shouldShowIntroPromoCard;
    }

    private boolean shouldShowWelcomePromoCard() {
        SettingsManager settings = getSettings();

        int newVersion = getDeviceManager().appVersionCode;

        boolean firstLaunch = settings.getHintDisplayCount(SettingsManager.HintType.WELCOME_CARD) == 0;
        // True only when the stored last intro version equals the current appVersionCode.
        boolean versionChanged = settings.getLastIntroShowVersion() == newVersion;

        boolean cardNeeded = firstLaunch && versionChanged;

        boolean soccerCardExist = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro) > -1;
        // Skipped when a SoccerIntro card is already listed or when the welcome screen is shown
        // full-screen.
        boolean welcomeDialogNeeded = !soccerCardExist && !GApp.instance.isWelcomeFullScreen();

        return cardNeeded && welcomeDialogNeeded;
    }

    private boolean shouldShowIntroPromoCard() {
        // For values above 0 the intro card is limited to the Home theme; for 0 or below any theme
        // qualifies. Both cases also need profile initialization to be pending.
        boolean notExperiment = GApp.instance.getNavigationExperimentValue() > 0;
        boolean introCardNeeded = (!notExperiment ||
                getCurrentTheme() instanceof Home) &&
                GApp.instance.needToInitializeProfile();

        return introCardNeeded;
    }

    private boolean shouldShowSavedPromoCard() {
        // For example: a signed-out user with 2 displays, launch 6, next session count 6 and one
        // save this session gets the card. After a third display the counter is 3 and the card
        // stops.
        boolean savedPromoCardNeeded = canShowSavedPromoCard() &&
                getSettings().getHintDisplayCount(SettingsManager.HintType.SAVED_CARD) < 3 &&
                getSettings().getLaunchesCount() >= getSettings().getNextSavedCardSessionCount() &&
                getSettings().getSessionSaveCount() > 0;

        return savedPromoCardNeeded;
    }

    private boolean shouldShowPremiumIntroductionCard() {
        boolean newUser = getSettings().getHintDisplayCount(SettingsManager.HintType.PREMIUM_INTRODUCTION_FEATURE_CARD) == 0;
        boolean featureEnabled = GApp.instance.isPremiumSupported();
        boolean premiumCardNeeded = newUser && featureEnabled;

        return premiumCardNeeded;
    }

    /**
     * Saved promo cards are for signed-out users only.
     */
    private boolean canShowSavedPromoCard() {
        return !getSettings().isUserSignedIn();
    }

    private boolean shouldShowSoccerHintPromoCard() {
        // True only while the launch count has not passed the stored start: start 4 and launch 4
        // gives 0, which is below 1, so true; launch 5 gives false.
        boolean newUser = getSettings().getLaunchesCount() - getSettings().getSoccerHintCardSessionStart() < 1;
        boolean notShown = !getSettings().isSoccerHintCardConfirmed();

        return newUser && notShown;
    }

    private void addServerPromoCards(HeadlinesDataHolder dataHolder) {
        List<ActionPromoCard> cards = getServerActionPromoCards(dataHolder);
        // A CreateAccount card is nulled for signed-in users and then skipped. Soccer widget and
        // schedule cards pass only when soccer cards are enabled, no SoccerIntro card is present
        // and the card is a BaseSoccerWidgetCard.
        for (ActionPromoCard card : cards) {
            ActionPromoCard.ActionPromoType type = card.getCardType();

            if (type == ActionPromoCard.ActionPromoType.CreateAccount && !isCreateAccountCardAllowed()) {
                card = null;
            }

            if (type == ActionPromoCard.ActionPromoType.SoccerWidget ||
                    type == ActionPromoCard.ActionPromoType.SoccerSchedule) {
                boolean containsSoccerIntroCard = containsActionPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro);
                boolean canAddSoccerCard = isSoccerCardEnabled() && !containsSoccerIntroCard;
                if (canAddSoccerCard && card instanceof BaseSoccerWidgetCard) {
                    processCard(card);
                }
            } else if (card != null) {
                processCard(card);
            }
        }
    }

    private List<ActionPromoCard> getServerActionPromoCards(HeadlinesDataHolder dataHolder) {
        List<ActionPromoCard> userCards = new ArrayList<>();

        // Only cluster holders carry server cards. sendIfNeeded runs for every cluster holder,
        // even when the cluster list is null and no cards are returned.
        if (dataHolder instanceof ClustersDataHolder) {
            ActionPromoImpressionsHolder impressionsHolder = GApp.instance.getActionPromoImpressionsHolder();

            ClustersList clusterList = ((ClustersDataHolder) dataHolder).getClusterList();
            if (clusterList != null) {
                userCards = impressionsHolder.getValidatedCards(clusterList.getCards());
            }

            impressionsHolder.sendIfNeeded();
        }

        return userCards;
    }

    private boolean isCreateAccountCardAllowed() {
        return getSettings().getUserSignIn() == com.torberel.news360app.settings.SettingsManager.SignIn.NONE;
    }

    protected boolean isSoccerIntroCardSupported() {
        return GApp.isSoccerIntroCardSupported(getContext());
    }

    protected boolean isSoccerCardEnabled() {
        return GApp.isSoccerCardEnabled(getContext());
    }

    /**
     * Keeps one card per type: an existing card is replaced in place, a new one is inserted, and a
     * soccer widget with no matches removes any card of its type instead of being added.
     */
    private void processCard(ActionPromoCard card) {
        int index = indexOfPromoCard(card.getCardType());

        if (needDeletePromoCard(card)) {
            if (index != -1) {
                actionPromoCards.remove(index);
            }
        } else {
            if (index != -1) {
                actionPromoCards.set(index, card);
            } else {
                int addIndex = promoCardInsertIndex(card);
                actionPromoCards.add(addIndex, card);
            }
        }
    }

    private boolean needDeletePromoCard(ActionPromoCard card) {
        // Example: a schedule card with an empty match list counts for deletion, so an outdated
        // schedule card disappears.
        return (card instanceof BaseSoccerWidgetCard) && ((BaseSoccerWidgetCard) card).getMatches().size() == 0;
    }

    /**
     * Soccer widgets go to getSoccerWidgetInsertionIndex; every other card is appended at the end.
     */
    private int promoCardInsertIndex(ActionPromoCard card){
        int addIndex;
        if (card instanceof BaseSoccerWidgetCard) {
            addIndex = getSoccerWidgetInsertionIndex();
        } else {
            addIndex = actionPromoCards.size();
        }

        return addIndex;
    }

    /**
     * The base puts soccer widgets first; subclasses can override this to place them after their
     * own leading cards.
     */
    protected int getSoccerWidgetInsertionIndex() {
        return 0;
    }

    /**
     * Builds a fresh match card from the holder's current match so the card reflects the loaded
     * data.
     */
    private void tryProcessSoccerMatchCard(HeadlinesDataHolder dataHolder) {
        if (dataHolder instanceof SoccerMatchDataHolderDeprecated) {
            SoccerMatchDataHolderDeprecated holder = (SoccerMatchDataHolderDeprecated) dataHolder;
            SoccerMatchCard matchCard = new SoccerMatchCard();
            matchCard.setMatch(holder.getMatch());
            updateSoccerMatchCard(matchCard);
        }
    }

    /**
     * Requires a SoccerMatch card to be present already; createMatchPromoCard adds one when
     * changeDataHolder receives this holder type.
     */
    private void updateSoccerMatchCard(SoccerMatchCard soccerMatchCard) {
        int soccerMatchIndex = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerMatch);
        actionPromoCards.set(soccerMatchIndex, soccerMatchCard);
    }

    //endregion

    //region ------ Container -----

    protected ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getContext());
    }

    protected Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    protected ArticleStorage getArticleStorage() {
        return AppStorage.getInstance(getContext()).getArticleStorage();
    }

    protected SettingsManager getSettings() {
        return SettingsManager.getInstance(getContext());
    }

    protected DeviceManager getDeviceManager() {
        return DeviceManager.getInstance(getContext());
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    protected Context getContext() {
        // Always the application context, never the view's, so this presenter holds no reference
        // to an activity context.
        return GApp.instance.getApplicationContext();
    }

    //endregion

    //region ------ UI -----

    protected HeadlinesGridStrategy createGridStrategy(HeadlinesDataHolder dataHolder) {
        // A cluster holder gets the home layout when the profile's home equals its theme; the null
        // profile check means a missing profile falls back to the non-home layout.
        HeadlinesGridStrategy gridStrategy;
        if (dataHolder instanceof ClustersDataHolder) {
            Theme theme = ((ClustersDataHolder) dataHolder).getTheme();
            boolean homeTheme = getProfile() != null && getProfile().getHome().equals(theme);
            gridStrategy = new CategoryGridStrategy(homeTheme, getContext());
        } else if (dataHolder instanceof EntityHeadlinesDataHolder) {
            gridStrategy = new TagGridStrategy(getContext());
        } else if (dataHolder instanceof SavedHeadlineDataHolder) {

            // Signed-out users get the unauthorized saved layout when the build resource enables
            // saved cards; everyone else gets the normal saved layout.
            if (shouldUseUnauthorizedSavedStrategy()) {
                gridStrategy = new UnauthorizedSavedGridStrategy(getContext());
            } else {
                gridStrategy = new SavedGridStrategy(getContext());
            }
        } else {
            gridStrategy = new CategoryGridStrategy(false, getContext());
        }
        return gridStrategy;
    }

    private boolean shouldUseUnauthorizedSavedStrategy() {
        // Both conditions must hold; a signed-in user always gets SavedGridStrategy.
        return !getSettings().isUserSignedIn() && getResources().getBoolean(R.bool.saved_card_supported);
    }

    @Override
    public HeadlinesGridStrategy getGridStrategy() {
        return gridStrategy;
    }

    @Override
    public void start() {
        //no operation
    }

    @Override
    public void onViewStarted() {
        //no operation
    }

    public void setGridStrategy(HeadlinesGridStrategy gridStrategy) {
        this.gridStrategy = gridStrategy;
    }

    @Override
    public boolean isHeadlineEditEnabled() {
        // Editing, meaning removing rows, is tied to the saved list.
        return isSaved();
    }

    @Override
    public boolean isSaved() {
        return dataHolder instanceof SavedHeadlineDataHolder;
    }

    //endregion

    @Override
    public N360Statistics.ArticlePlace getPlace() {
        // Statistics place, FEED or SAVED, read at call time from the current holder's type.
        return isSaved() ? N360Statistics.ArticlePlace.SAVED : N360Statistics.ArticlePlace.FEED;
    }

    private boolean showOnboardingDialogIfNeeded() {
        // Checked through OnboardingDialog, independent of this presenter's profile holder; when
        // true the view shows the dialog and the caller drops its action.
        boolean show = OnboardingDialog.needToInitializeProfile();
        if (show) {
            view.showOnboardingDialog();
        }
        return show;
    }

    @Override
    public boolean shouldShowAds() {
        // Ads are hidden on the saved list and on source feeds; isSourceFeed uses getCurrentTheme,
        // so a tag feed never counts as a source.
        return !isSaved() && !isSourceFeed();
    }

    private boolean isSourceFeed() {
        return getCurrentTheme() instanceof Source;
    }
}
