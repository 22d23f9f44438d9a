/*
 * Connects the soccer search wrapper to the followed-leagues presenter. createCollectionPresenter
 * supplies that presenter, and refreshIfNeeded passes straight through to it.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;
import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperPresenter;

/**
 * The followed leagues and teams as the collection, soccer search over them.
 */
public class SoccerProfileWrapperPresenter extends SoccerSearchCollectionWrapperPresenter<SoccerProfileContract.Presenter>
        implements SoccerProfileWrapperContract.Presenter {

    public SoccerProfileWrapperPresenter(SoccerProfileWrapperContract.View view) {
        super(view);
    }

    @Override
    protected void createCollectionPresenter(SoccerSearchCollectionWrapperContract.View view) {
        // The constructor only accepts a profile wrapper view, which is the type this cast
        // expects.
        collectionPresenter = new SoccerProfilePresenter<>((SoccerProfileWrapperContract.View)view);
    }

    @Override
    public void refreshIfNeeded() {
        collectionPresenter.refreshIfNeeded();
    }
}
