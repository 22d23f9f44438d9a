/*
 * Declares the view and presenter roles of a headline list screen, and each role extends the
 * shared headline collection contract with calls for the list. The view exposes toolbar and
 * swipe-to-refresh control, scroll position tracking and its ListHeadlineAdapter. The presenter
 * uses a HeadlinesDataHolder to decide whether headlines, an error view, full-screen loading or a
 * loading row are needed.
 */
package com.torberel.news360app.controller.headline;

import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;

import java.util.List;

public interface ListHeadlineContract {

    interface View extends HeadlineCollectionContract.View<Presenter> {
        void setToolBarVisible(boolean flag);
        void showToolbarIfNeeded();

        void showSwipeToRefresh();
        void hideSwipeToRefresh();

        void showFirstHeadline();

        int getMinUnscrolledPageIndex();
        void setMinUnscrolledPageIndex(int minUnscrolledPageIndex);
        int getLastVisibleAdapterPosition();

        ListHeadlineAdapter getAdapter();
    }

    interface Presenter extends HeadlineCollectionContract.Presenter {
        boolean shouldSupportLargeCells();

        void onUndoDeleteAll();

        void onScrolled();
        void addNewHeadlines(HeadlinesDataHolder dataHolder);

        boolean hasHeadlines(HeadlinesDataHolder dataHolder);
        boolean isErrorViewNeeded(HeadlinesDataHolder dataHolder);
        boolean isFullScreenLoadingNeeded(HeadlinesDataHolder dataHolder);
        boolean isLoadingRowNeeded(HeadlinesDataHolder dataHolder);

        void trackActionPromoCards(List<ActionPromoCard> actionPromoCards);
    }
}
