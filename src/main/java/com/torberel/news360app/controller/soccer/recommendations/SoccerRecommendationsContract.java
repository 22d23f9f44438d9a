/*
 * Declares the presenter and view sides for the soccer recommendations list, extending the shared
 * collection contract with loading, reload, toolbar search and error hooks and recommendations
 * adapter access.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.CollectionContract;

public interface SoccerRecommendationsContract {

    interface Presenter extends CollectionContract.Presenter {

        void load();

        boolean hasLoadedRecommendations();

        void reloadRecommendationsIfNeeded();

    }

    interface View extends CollectionContract.View<CollectionContract.Presenter> {

        SoccerRecommendationsAdapter getRecommendationsAdapter();

        void showSearchToolbarButton();

        boolean isNeedToolbarSearch();

        void willShowRecommendationsError();

        boolean isRecommendationsVisible();

    }

}
