/*
 * Decides what the matches screen shows from the current holder and error, and feeds the holder's
 * matches into the adapter. setMatchesHolder replaces both, clears the adapter and re-evaluates
 * the visible state. Paging is driven by CollectionPresenter through loadNextPage, and each
 * completion refreshes the adapter from the holder.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;
import com.torberel.news360app.network.loader.Loader;

public class SoccerMatchesPresenter extends CollectionPresenter<SoccerMatchesContract.View> implements SoccerMatchesContract.Presenter {

    //region Fields

    private SoccerMatchesHolder matchesHolder;
    private Exception matchesError;

    //endregion

    //region Constructors

    public SoccerMatchesPresenter(SoccerMatchesContract.View view) {
        super(view);
    }

    //endregion

    //region Presenter

    @Override
    public void setMatchesHolder(SoccerMatchesHolder matchesHolder, Exception error){
        this.matchesHolder = matchesHolder;
        this.matchesError = error;
        resetAdapter();
        updateViewsVisibilityState();
    }

    @Override
    public void updateViewsVisibilityState(){
        // Precedence: an error wins, a missing holder means still loading, and an empty match list
        // shows the empty view; only otherwise is the list filled.
        if(matchesError != null){
            showError(matchesError);
        }
        else if(matchesHolder == null){
            showLoader();
        }
        else if(matchesHolder.getMatches().size() == 0){
            showEmptyResultView();
        }
        else {
            showCollection();
            updateAdapter();
        }
    }

    private void resetAdapter() {
        SoccerMatchesAdapter adapter = collectionView.getAdapter();
        if(adapter != null) {
            adapter.reset();
        }
    }

    private void updateAdapter(){
        SoccerMatchesAdapter adapter = collectionView.getAdapter();
        if(adapter != null) {
            // League headers appear only when the holder is not tied to a single league.
            adapter.setNeedLeagueHeaders(matchesHolder.getLeague() == null);
            // The loading row stays while the holder reports further pages.
            boolean needLoadingCell = matchesHolder.hasNextResultAvailable();
            adapter.updateMatches(matchesHolder.getMatches(), needLoadingCell);
        }
    }

    //endregion

    //region CollectionPresenter abstract methods

    @Override
    protected boolean hasNextResultAvailable() {
        return matchesHolder != null && matchesHolder.hasNextResultAvailable();
    }

    @Override
    protected boolean canLoadNextPage() {
        return isEnoughTimeSinceLastError();
    }

    @Override
    protected void loadNextPage() {
        final SoccerMatchesHolder currentHolder = matchesHolder;

        currentHolder.loadNext(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // Results are compared by identity and dropped when setMatchesHolder has replaced
                // the holder since the load began.
                if(currentHolder == matchesHolder){
                    onDataLoaded(error);
                }
            }
        });
    }

    @Override
    protected void onDataLoaded(Exception error){
        super.onDataLoaded(error);
        // The adapter is rebuilt after the base class has handled the result.
        updateAdapter();
    }

    @Override
    public void start() {}

    //endregion
}
