package com.torberel.news360app.controller.soccer.details;

/**
 * A screen that shows either its own collection or soccer search results in the same place; the
 * wrapper presenter switches between the two.
 */
public interface SoccerSearchCollectionWrapperContract {

    interface View extends SoccerSearchCollectionContract.View {
        void showSearch();
        void hideSearch();
    }

    interface Presenter extends SoccerSearchCollectionContract.Presenter {
    }
}
