/*
 * Combines the search wrapper's view and presenter contracts with the recommendations screen's
 * own. The presenter adds calls to load and reload recommendations and to check whether they were
 * loaded.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;

/**
 * The recommendations screen: recommendations or soccer search results in one place.
 */
public interface SoccerRecommendationsWrapperContract {

    interface View extends SoccerSearchCollectionWrapperContract.View, SoccerRecommendationsContract.View {
    }

    interface Presenter extends SoccerSearchCollectionWrapperContract.Presenter {
        void load();
        boolean hasLoadedRecommendations();
        void reloadRecommendationsIfNeeded();
    }
}
