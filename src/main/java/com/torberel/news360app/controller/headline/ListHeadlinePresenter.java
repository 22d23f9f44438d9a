/*
 * Drives a headline list view from a headlines data holder. It decides when to show full-screen
 * loading, a loading row or an error view, pushes headlines and action promo cards into the view's
 * ListHeadlineAdapter, and asks for more headlines as the user nears the end of the list.
 * Single-headline changes are applied to the adapter in place, while first-page loads, a list
 * going from empty to one headline or to empty, and undo reload the whole view. After a first-page
 * load, follow-up view work is posted to the main handler.
 */
package com.torberel.news360app.controller.headline;

import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListHeadlinePresenter<T extends ListHeadlineContract.View> extends HeadlineCollectionPresenter<T> implements ListHeadlineContract.Presenter {

    public ListHeadlinePresenter(T view) {
        super(view);
    }

    @Override
    protected int getSoccerWidgetInsertionIndex() {
        // Puts the soccer widget just after the furthest of four intro-type promo cards, with -1
        // meaning absent. Intro at 0 and Welcome at 2 give a max of 2 and index 3; when all four
        // are absent the result is 0.
        int index = Collections.max(Arrays.asList(
                indexOfPromoCard(ActionPromoCard.ActionPromoType.Intro),
                indexOfPromoCard(ActionPromoCard.ActionPromoType.InviteeIntro),
                indexOfPromoCard(ActionPromoCard.ActionPromoType.Welcome),
                indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro)
        ));
        return (index != -1) ? index + 1 : 0;
    }

    @Override
    public boolean shouldSupportLargeCells() {
        // Large cells are turned off for the saved list.
        return !isSaved();
    }

    @Override
    public void onSoccerHintPressed() {
        super.onSoccerHintPressed();
        int index = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerHint);
        // The hint is removed from the card list and the adapter only when it is the first card;
        // at any other index it stays.
        if (index == 0) {
            getActionPromoCards().remove(index);
            view.getAdapter().removeActionPromo(index);
        }
    }

    @Override
    public void trackActionPromoCards(List<ActionPromoCard> actionPromoCards) {
        for (ActionPromoCard card : actionPromoCards) {
            trackActionPromoCard(card);
        }
    }

    @Override
    public boolean isFullScreenLoadingNeeded(HeadlinesDataHolder dataHolder) {
        // Full-screen loading and the loading row split the same loading state on whether any
        // headline exists, so at most one of them applies.
        return isLoadingNeeded(dataHolder) && !hasHeadlines(dataHolder);
    }

    @Override
    public boolean isLoadingRowNeeded(HeadlinesDataHolder dataHolder) {
        return isLoadingNeeded(dataHolder) && hasHeadlines(dataHolder);
    }

    @Override
    public boolean isErrorViewNeeded(HeadlinesDataHolder dataHolder) {
        // An error replaces the list only when there is nothing to show; with headlines present,
        // no error view is requested here.
        return hasLoadingError(dataHolder) && !hasHeadlines(dataHolder);
    }

    @Override
    public boolean hasHeadlines(HeadlinesDataHolder dataHolder) {
        // A null holder or a null collection counts as no headlines.
        Collection headlines = (dataHolder != null) ? dataHolder.getHeadlines() : null;
        return (headlines != null && headlines.size() > 0);
    }

    @Override
    public void headlineAdded(HeadlinesDataHolder dataHolder, int headlineIndex) {
        if (view.isCreated()) {
            // The holder exposes a Collection, so the headline is read by position through
            // toArray(); an index outside it throws.
            Headline headline = (Headline) dataHolder.getHeadlines().toArray()[headlineIndex];
            addHeadline(dataHolder, headlineIndex, headline);
        }
    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder dataHolder, int headlineIndex) {
        if (view.isCreated()) {
            removeHeadline(dataHolder, headlineIndex);
        }
    }

    @Override
    public void onHeadlineFirstPageLoaded(HeadlinesDataHolder dataHolder,
                                          boolean isLoadingOnRefresh,
                                          AsyncServerCommand.ErrorType errorType) {

        super.onHeadlineFirstPageLoaded(dataHolder, isLoadingOnRefresh, errorType);

        // The listener runs later on the main thread, so it checks isCreated() again before
        // touching the view.
        processHeadlinesListLoaded(dataHolder, isLoadingOnRefresh, errorType, new Runnable() {
            @Override
            public void run() {
                if (view.isCreated()) {
                    view.hideSwipeToRefresh();
                    view.restartImpressionsTracking();
                    if (isLoadingOnRefresh) {
                        view.showFirstHeadline();
                    }
                }
            }
        });

    }

    public void processHeadlinesListLoaded(HeadlinesDataHolder dataHolder,
                                           boolean isLoadingOnRefresh,
                                           AsyncServerCommand.ErrorType errorType,
                                           Runnable onHeadlinesAddedListener) {

        boolean isSuccessful = errorType == AsyncServerCommand.ErrorType.NO_ERROR;
        // A failed refresh keeps the current content and only shows the refresh error; a failed
        // load that is not a refresh still reloads the view but adds no headlines.
        if (!isLoadingOnRefresh || isSuccessful) {
            view.reloadDataWithCleanUp(isLoadingOnRefresh);

            if (isSuccessful) {
                addNewHeadlines(dataHolder);
            }
        } else {
            showRefreshErrorView();
        }

        // The listener is posted whatever the outcome, so the swipe indicator is hidden after
        // errors too.
        if (onHeadlinesAddedListener != null) {
            ThreadManager.getMainHandler().post(onHeadlinesAddedListener);
        }
    }

    private void showRefreshErrorView() {
        view.showRefreshErrorView();
    }

    @Override
    public void onRefreshRetryClicked() {
        super.onRefreshRetryClicked();
        view.showSwipeToRefresh();
    }

    @Override
    protected void processNextHeadlinesListLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType errorType) {
        super.processNextHeadlinesListLoaded(dataHolder, errorType);

        // Only a null or NO_ERROR error type checks for another page; any other value
        // skips it.
        if (errorType == null || errorType == AsyncServerCommand.ErrorType.NO_ERROR) {
            loadNextGridPageIfNeeded();
        }

        // Headlines are handed to the adapter even when the load failed.
        addNewHeadlines(dataHolder);
    }

    public void loadNextGridPageIfNeeded() {
        int lastVisiblePosition = view.getLastVisibleAdapterPosition();

        // remember the furthest position the user has scrolled to
        view.setMinUnscrolledPageIndex(Math.max(view.getMinUnscrolledPageIndex(), lastVisiblePosition + 1));

        ListHeadlineAdapter adapter = view.getAdapter();
        if (adapter != null) {
            // Loads more once the last visible item is within 4 of the end: with 20 items,
            // position 16 triggers it and 15 does not.
            if (lastVisiblePosition + 4 >= adapter.getItemCount()) {
                loadMore();
            }
        }
    }

    private void addHeadline(HeadlinesDataHolder dataHolder, int index, Headline headline) {
        // With exactly one headline the list has just gone from empty to filled, so the whole view
        // is reloaded instead of inserting a row.
        if (dataHolder.getHeadlines().size() == 1) {
            view.reloadDataWithCleanUp(true);
        } else {
            if (view.getAdapter() != null) {
                ListHeadlineAdapter adapter = view.getAdapter();
                adapter.insertHeadline(index, headline);
                adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
            }
        }
        view.onHeadlineListUpdated(dataHolder);
    }

    private void removeHeadline(HeadlinesDataHolder dataHolder, int index) {
        // An emptied list reloads the view and forces the toolbar visible.
        if (dataHolder.getHeadlines().size() == 0) {
            view.reloadDataWithCleanUp(true);
            view.setToolBarVisible(true);
        } else {
            if (view.getAdapter() != null) {
                view.showToolbarIfNeeded();

                ListHeadlineAdapter adapter = view.getAdapter();
                adapter.removeHeadline(index);
                adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
            }
        }
        view.onHeadlineListUpdated(dataHolder);
    }

    @Override
    public void addNewHeadlines(HeadlinesDataHolder dataHolder) {
        ListHeadlineAdapter adapter = view.getAdapter();
        if (adapter != null) {
            // Cards are set before the headlines, so the adapter already holds the current cards
            // when it adds them.
            adapter.setActionPromoCards(getActionPromoCards());
            adapter.addHeadlines(dataHolder.getHeadlines());
            adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
        }
        view.onHeadlineListUpdated(dataHolder);
    }

    @Override
    public void onScrolled() {
        loadNextGridPageIfNeeded();
    }

    @Override
    public void onUndoDeleteAll() {
        view.reloadDataWithCleanUp(true);
        // Reloads the view, then refills it from the presenter's current data holder.
        addNewHeadlines(dataHolder);
    }

    @Override
    protected boolean shouldShowTutorialPromoCard() {
        // Tutorial promo cards are never shown in this list.
        return false;
    }

}
