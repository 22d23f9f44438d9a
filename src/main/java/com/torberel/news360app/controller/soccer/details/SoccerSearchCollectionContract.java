/*
 * Declares both sides of a soccer search screen built on the generic collection contract. The view
 * reports search UI state (visible, focused, toolbar mode) and performs the keyboard and focus
 * actions. The presenter runs queries, clears results and reacts to text, submit and back events.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsSearchAdapter;

public interface SoccerSearchCollectionContract {

    interface View extends CollectionContract.View<CollectionContract.Presenter> {
        SoccerRecommendationsSearchAdapter getSearchAdapter();

        boolean isSearchVisible();

        boolean isSearchFocused();

        boolean isNeedToolbarSearch();

        void willShowSearchError();
        void collapseSearchActionView();
        void dismissSearchFocus();
        void hideKeyboard();
        void showSearchTitle(String query);
    }

    interface Presenter extends CollectionContract.Presenter {
        void search(String query);
        String getQuery();
        void clear();
        void onSearchTextUpdated(String query);
        void onSearchSubmitted(String query);
        /**
         * Returns whether the back press was consumed, so the caller knows whether to handle it
         * itself.
         */
        boolean onBackPressed();
        boolean hasSearchResult();
    }
}
