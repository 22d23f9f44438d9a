/*
 * Runs soccer entity searches through a SoccerSearchHolder and sets the view's loader, error,
 * empty or result state from the holder's state. search shows the loader only when the holder has
 * no results yet, and its completion updates views only while search is visible. loadNextPage
 * feeds later pages through the same onDataLoaded path. Results that are shown or counted are
 * limited to entities with a connected theme. destroy sets the holder to null, so getQuery, clear
 * and search must not be called after it, while the visibility and paging checks allow a null
 * holder.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsSearchAdapter;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.soccer.SoccerSearchHolder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerSearchCollectionPresenter<T extends SoccerSearchCollectionContract.View>
        extends CollectionPresenter<T> implements SoccerSearchCollectionContract.Presenter {

    /**
     * Holds the query, the pages loaded, the loading flag and the last error; destroy sets it to
     * null.
     */
    private SoccerSearchHolder holder = new SoccerSearchHolder();

    public SoccerSearchCollectionPresenter(T view) {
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
    public void start() {

    }

    @Override
    public void onSearchTextUpdated(String query) {
        // Null or empty text is ignored, so erasing the query leaves the last results in place.
        if (query != null && query.length() > 0) {
            search(query);
        }
    }

    @Override
    public void onSearchSubmitted(String query) {
        // In toolbar mode with focus, collapsing the action view ends the editing; in every other
        // case only the keyboard is hidden.
        if (collectionView.isNeedToolbarSearch() && collectionView.isSearchFocused()) {
            collectionView.collapseSearchActionView();
        } else {
            collectionView.hideKeyboard();
        }
        // Example: typing "ars" already searched "ars" through onSearchTextUpdated, so submitting
        // "ars" only closes the keyboard and does not reload.
        searchIfNeeded(query);
    }

    private void searchIfNeeded(String query) {
        String current = getQuery();
        // A null current query means nothing has been searched yet, so any query runs.
        if (current == null || !current.equals(query)) {
            search(query);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean focused = collectionView.isNeedToolbarSearch() && collectionView.isSearchFocused();
        if (focused) {
            collectionView.dismissSearchFocus();
        }
        // True only when toolbar search focus was dismissed; otherwise the caller must handle back
        // itself.
        return focused;
    }

    @Override
    public void clear() {
        holder.clearHolder();
    }

    @Override
    public void search(String query) {
        updateSearchTitleIfNeeded(query);

        hideErrors();

        // The loader appears only when the holder has no results; a refined query keeps the
        // earlier results on screen while it loads.
        boolean isFirstSearch = holder.getResult().size() == 0;

        if (isFirstSearch) {
            showLoader();
        }

        holder.search(query, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] loadedData, Exception exception) {
                // A result that arrives after search was hidden leaves the views untouched.
                if (collectionView.isSearchVisible()) {
                    setLoadingVisible(false);
                    onDataLoaded(exception);
                }
            }
        });
    }

    private void updateSearchTitleIfNeeded(String query) {
        if (collectionView.isNeedToolbarSearch() && query != null && query.length() > 0) {
            collectionView.showSearchTitle(query);
        }
    }

    @Override
    protected void loadNextPage() {
        holder.loadNext(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] loadedData, Exception exception) {
                // Unlike search, this always calls onDataLoaded, which checks visibility itself
                // before updating views.
                onDataLoaded(exception);
            }
        });
    }

    @Override
    protected boolean hasNextResultAvailable() {
        return holder != null && holder.hasNextResultAvailable();
    }

    @Override
    protected boolean canLoadNextPage() {
        return isEnoughTimeSinceLastError();
    }

    @Override
    protected void onDataLoaded(Exception ex) {
        super.onDataLoaded(ex);
        if (collectionView.isSearchVisible()) {
            updateViewsVisibilityState();
        }
    }

    private void showSearchResult() {
        setDataViewVisible(true);
        SoccerRecommendationsSearchAdapter adapter = collectionView.getSearchAdapter();
        if (adapter != null) {
            ArrayList<SoccerEntity> result = new ArrayList<>(getSearchResult());
            // The holder's first-page flag decides between replacing the adapter's contents and
            // updating them with the full list so far.
            boolean hasNextResultAvailable = holder.hasNextResultAvailable();
            if (holder.isFirstPage()) {
                adapter.reload(result, hasNextResultAvailable);
            } else {
                adapter.setEntities(result, hasNextResultAvailable);
            }
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        // The order of checks sets priority: error first, then loading or a destroyed holder, then
        // the empty view, then results.
        if (holder != null && holder.getError() != null) {
            collectionView.willShowSearchError();
            showError(holder.getError());
        } else if (holder == null || holder.isLoading()) {
            showLoader();
        } else {
            if (!hasSearchResult()) {
                showEmptyResultView();
            } else {
                showCollection();
                showSearchResult();
            }
        }
    }

    @Override
    public String getQuery() {
        return holder.getQuery();
    }

    @Override
    public boolean hasSearchResult() {
        // Counts only filtered entities; for example, 5 results of which none has a connected
        // theme show the empty view.
        return getSearchResult().size() > 0;
    }

    private List<SoccerEntity> getSearchResult() {
        return getDisplayEntities(holder.getResult());
    }

    /**
     * Keeps the holder's order and drops entities without a connected theme.
     */
    private List<SoccerEntity> getDisplayEntities(List<SoccerEntity> result) {
        List<SoccerEntity> out = new ArrayList<>();
        for (SoccerEntity entity : result) {
            if (entity.getConnectedTheme() != null) {
                out.add(entity);
            }
        }
        return out;
    }


}
