/*
 * Declares the two sides of the headline grid screen: the View reloads data, applies
 * single-headline additions and removals and drives paging, while the Presenter exposes the
 * headline list, lookup by index or id, the current error type and an action-promo offset.
 */
package com.torberel.news360app.controller.headline;

import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.deprecated.model.headline.Headline;

import java.util.List;

public interface GridHeadlineContract {

    interface View extends HeadlineCollectionContract.View<Presenter> {

        void reloadDataWithCleanUp(boolean cleanUp, Runnable callback);

        void onHeadlineRemoved(int position);

        void onHeadlineAdded(boolean animated, int position);

        void loadNextGridPageIfNeeded();

        void cancelCurrentLayoutTask();

        void loadNextPageForFilteredResult();

    }

    interface Presenter extends HeadlineCollectionContract.Presenter {

        List<Headline> getHeadlines();

        Headline getHeadlineAtIndex(int position);

        HeadlinesGridStrategy.ErrorType getCurrentErrorType();

        int getActionPromoOffset();

        int getHeadlineIndex(long id);
    }
}
