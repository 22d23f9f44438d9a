/*
 * Adapts the shared headline-collection presenter to a grid view. It answers the grid's questions
 * about headlines, the promo offset and the error kind from the inherited data holder, and passes
 * data-holder events on to the view. Each add, remove and page-load event ends with
 * onHeadlineListUpdated, so the view stays in step with the holder. Add and remove events are
 * dropped while the view is not created. Overrides run the superclass handler first, then the
 * grid-specific view steps.
 */
package com.torberel.news360app.controller.headline;

import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;

import java.util.ArrayList;
import java.util.List;

public class GridHeadlinePresenter<T extends GridHeadlineContract.View> extends HeadlineCollectionPresenter<T> implements GridHeadlineContract.Presenter {

    public GridHeadlinePresenter(T view) {
        super(view);
    }

    @Override
    public boolean canLoadMoreHeadlines() {
        // Paging also stops while the data holder reports an error, on top of the superclass's own
        // conditions.
        return super.canLoadMoreHeadlines() && !dataHolder.isError();
    }

    @Override
    public List<Headline> getHeadlines() {
        // Returns a fresh list, so callers can reorder or modify it without touching the holder's
        // list. With no data holder the result is an empty list, never null.
        return dataHolder != null ? new ArrayList<>(dataHolder.getHeadlines()) : new ArrayList<>();
    }

    @Override
    public int getHeadlineIndex(long headlineId) {
        // Linear scan that returns the position of the first headline with a matching id. It
        // returns -1 when none matches or there is no data holder.
        int index = 0;
        for (Headline headline : getHeadlines()) {
            if (headline.getId() == headlineId) {
                return index;
            }
            index++;
        }

        return -1;
    }

    @Override
    public Headline getHeadlineAtIndex(int index) {
        // Out-of-range indexes yield null instead of throwing. For example, with 5 headlines,
        // index 5 or -1 returns null, and any index on an empty list returns null.
        return (index >= 0 && index < getHeadlines().size()) ? getHeadlines().get(index) : null;
    }

    @Override
    public int getActionPromoOffset() {
        List<ActionPromoCard> promoCards = getActionPromoCards();
        // Only the first promo card decides the offset; an empty card list gives 0.
        ActionPromoCard actionPromoCard = promoCards.size() > 0 ? promoCards.get(0) : null;
        if (actionPromoCard != null) {
            boolean shouldAddClientCardOffset = isClientPromoCard(actionPromoCard);
            boolean shouldAddSoccerWidgetOffset = actionPromoCard.getCardType() == ActionPromoCard.ActionPromoType.SoccerWidget;

            // Client promo cards and soccer widgets get no offset. Any other first card shifts by
            // 3 on smartphones and by 1 otherwise, so a plain promo card on a tablet gives 1.
            return shouldAddClientCardOffset || shouldAddSoccerWidgetOffset ? 0 : getDeviceManager().isSmartphone() ? 3 : 1;
        }

        return 0;
    }

    @Override
    public HeadlinesGridStrategy.ErrorType getCurrentErrorType() {
        // Checks run in order: a connection error wins over an empty result, and an empty result
        // maps to the strategy's own empty-state type. Anything else is reported as a server
        // error.
        return isConnectionError() ? HeadlinesGridStrategy.ErrorType.CONNECTION_ERROR : hasEmptyResult(dataHolder) ? getGridStrategy().getEmptyErrorType() : HeadlinesGridStrategy.ErrorType.SERVER_ERROR;
    }

    @Override
    public void loadNextPage(boolean showLoading) {
        super.loadNextPage(showLoading);

        // Pending grid layout work is cancelled after the superclass has started loading the next
        // page.
        view.cancelCurrentLayoutTask();
    }

    @Override
    public void headlineAdded(HeadlinesDataHolder headlineHolder, int index) {
        if (view.isCreated()) {
            // True when the holder's list has exactly one headline at this point.
            boolean isFirstHeadline = (headlineHolder.getHeadlines().size() == 1);
            view.onHeadlineAdded(isFirstHeadline, index);
            view.onHeadlineListUpdated(headlineHolder);
        }
    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder headlineHolder, int index) {
        if (view.isCreated()) {
            view.onHeadlineRemoved(index);
            view.onHeadlineListUpdated(headlineHolder);
        }
    }

    @Override
    public void onHeadlineFirstPageLoaded(HeadlinesDataHolder headlineHolder, boolean fromCache, AsyncServerCommand.ErrorType errorType) {
        // Superclass handling runs before the view is reloaded.
        super.onHeadlineFirstPageLoaded(headlineHolder, fromCache, errorType);

        processHeadlinesListLoaded(headlineHolder, new Runnable() {
            @Override
            public void run() {
                // Runs only once the reload animation completes: impression tracking restarts for
                // the new cells, then the next page for the filtered result is requested.
                view.restartImpressionsTracking();

                view.loadNextPageForFilteredResult();
            }
        });
    }

    /**
     * Reloads the view with cleanup, hands it the callback to run when the animation completes,
     * and then pushes the holder to the view.
     */
    public void processHeadlinesListLoaded(HeadlinesDataHolder headlineHolder, Runnable animationCompleteCallback) {
        view.reloadDataWithCleanUp(false, animationCompleteCallback);
        view.onHeadlineListUpdated(headlineHolder);
    }

    @Override
    protected void processNextHeadlinesListLoaded(HeadlinesDataHolder headlineHolder, AsyncServerCommand.ErrorType errorType) {
        super.processNextHeadlinesListLoaded(headlineHolder, errorType);

        // Another grid page is requested only when this page loaded without error, with null
        // counted as no error. The view is updated either way.
        if (errorType == null || errorType == AsyncServerCommand.ErrorType.NO_ERROR) {
            view.loadNextGridPageIfNeeded();
        }

        view.onHeadlineListUpdated(headlineHolder);
    }
}
