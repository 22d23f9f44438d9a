package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.CollectionContract;

/**
 * The user's followed leagues and teams.
 */
public interface SoccerProfileContract {

    interface Presenter extends CollectionContract.Presenter {

        void load();

        /**
         * Redraws the profile when it is the visible content.
         */
        void refreshIfNeeded();
    }

    interface View extends CollectionContract.View<CollectionContract.Presenter> {

        /**
         * Returns null while another adapter type is installed.
         */
        SoccerProfileAdapter getSoccerProfileAdapter();

        void willShowSoccerProfileError();

        boolean isSoccerProfileVisible();
    }
}
