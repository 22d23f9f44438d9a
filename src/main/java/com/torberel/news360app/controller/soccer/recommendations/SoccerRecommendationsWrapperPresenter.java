/*
 * Connects the soccer search wrapper to the recommendations presenter. createCollectionPresenter
 * supplies that presenter, and load, hasLoadedRecommendations and reloadRecommendationsIfNeeded
 * each forward to it unchanged.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;
import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperPresenter;

/**
 * Recommendations as the collection, soccer search over them.
 */
public class SoccerRecommendationsWrapperPresenter extends SoccerSearchCollectionWrapperPresenter<SoccerRecommendationsContract.Presenter>
        implements SoccerRecommendationsWrapperContract.Presenter {

    public SoccerRecommendationsWrapperPresenter(SoccerRecommendationsWrapperContract.View view) {
        super(view);
    }

    @Override
    protected void createCollectionPresenter(SoccerSearchCollectionWrapperContract.View view) {
        // The constructor only accepts a recommendations wrapper view, which is the type this cast
        // expects.
        collectionPresenter = new SoccerRecommendationsPresenter<>((SoccerRecommendationsWrapperContract.View)view);
    }

    @Override
    public void load() {
        // Forwards to the presenter made in createCollectionPresenter, so that method must have
        // run before this call.
        collectionPresenter.load();
    }

    @Override
    public boolean hasLoadedRecommendations() {
        return collectionPresenter.hasLoadedRecommendations();
    }

    @Override
    public void reloadRecommendationsIfNeeded() {
        collectionPresenter.reloadRecommendationsIfNeeded();
    }
}
