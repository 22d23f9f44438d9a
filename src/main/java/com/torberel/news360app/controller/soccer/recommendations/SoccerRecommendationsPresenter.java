/*
 * Drives the soccer recommendations list. load asks the holder for recommendations, and the
 * holder's completion passes only the exception into onDataLoaded. updateViewsVisibilityState then
 * reads the holder's error, loading flag and result to pick the error, loader, empty or filled
 * view. Only entities with a connected theme are counted or shown, and that filtered list is
 * rebuilt from the holder's result on every use. destroy releases the holder and sets it to null,
 * so load and reloadRecommendationsIfNeeded, which use the holder without a null check, belong
 * before destroy.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.soccer.SoccerRecommendationsHolder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsPresenter<T extends CollectionContract.View> extends CollectionPresenter<T> implements SoccerRecommendationsContract.Presenter {

    /**
     * Owns the loading flag, error and raw result that every visibility decision reads; destroy
     * sets it to null.
     */
    private SoccerRecommendationsHolder holder = new SoccerRecommendationsHolder();

    /**
     * The cast relies on the view given to the constructor also implementing
     * SoccerRecommendationsContract.View; the type bound only guarantees CollectionContract.View.
     */
    private SoccerRecommendationsContract.View getRecommendationsView() {
        return (SoccerRecommendationsContract.View) collectionView;
    }

    public SoccerRecommendationsPresenter(T view) {
        super(view);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (holder != null) {
            holder.destroy();
            holder = null;
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        // The error is checked first, so it wins over a load still in progress; a null holder
        // (after destroy) falls through to the loader and never reaches getRecommendationsResult.
        if (holder != null && holder.getError() != null) {
            getRecommendationsView().willShowRecommendationsError();
            showError(holder.getError());
        } else if (holder == null || holder.isLoading()) {
            showLoader();
        } else {
            // Counts the filtered list, so a result whose entities all lack a connected theme
            // shows the empty view.
            if (getRecommendationsResult().size() == 0) {
                showEmptyResultView();
            } else {
                showCollection();
                showRecommendationsResult();
            }
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void load() {
        showLoader();
        holder.loadRecommendations(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] bytes, Exception e) {
                // The loaded bytes are ignored here; the holder keeps the result, and only the
                // exception is passed on.
                onDataLoaded(e);
            }
        });
    }

    @Override
    public void onDataLoaded(Exception e) {
        super.onDataLoaded(e);

        // When the recommendations view is hidden, nothing is redrawn;
        // reloadRecommendationsIfNeeded refreshes the state when it is called later.
        if (getRecommendationsView().isRecommendationsVisible()) {
            updateViewsVisibilityState();
        }
    }

    @Override
    public void reloadRecommendationsIfNeeded() {
        // "Loaded" means at least one displayable entity, so an empty or fully filtered result
        // starts a new load on every call.
        if (!hasLoadedRecommendations()) {
            load();
        }
        // Runs even right after load starts, so the loader or current result shows at once.
        updateViewsVisibilityState();
    }

    @Override
    public boolean hasLoadedRecommendations() {
        return getRecommendationsResult().size() > 0;
    }

    @Override
    protected boolean canLoadNextPage() {
        // A single-page list: paging never starts, so loadNextPage stays empty.
        return false;
    }

    @Override
    protected void loadNextPage() {

    }

    private List<SoccerEntity> getRecommendationsResult() {
        // Filters again on each call, so the count check and the adapter contents each get a fresh
        // list.
        return getDisplayEntities(this.holder.getResult());
    }

    /**
     * Keeps the original order while dropping entities without a connected theme, e.g. [A(theme),
     * B(null), C(theme)] gives [A, C].
     */
    private List<SoccerEntity> getDisplayEntities(List<SoccerEntity> result) {
        List<SoccerEntity> displayEntities = new ArrayList<>();
        for (SoccerEntity entity : result) {
            if (entity.getConnectedTheme() != null) {
                displayEntities.add(entity);
            }
        }
        return displayEntities;
    }

    private void showRecommendationsResult() {
        SoccerRecommendationsContract.View view = getRecommendationsView();
        SoccerRecommendationsAdapter adapter = view.getRecommendationsAdapter();
        if (adapter != null) {
            adapter.setEntities(getRecommendationsResult());
        }
        if (view.isNeedToolbarSearch()) {
            view.showSearchToolbarButton();
        }
    }

}
