package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;

/**
 * The soccer profile screen: followed leagues and teams or soccer search results in one place.
 */
public interface SoccerProfileWrapperContract {

    interface View extends SoccerSearchCollectionWrapperContract.View, SoccerProfileContract.View {
    }

    interface Presenter extends SoccerSearchCollectionWrapperContract.Presenter {
        void refreshIfNeeded();
    }
}
