/*
 * Keeps the last players list and error handed in and turns them into one visible state of the
 * squad view. Paging is off: canLoadNextPage always returns false, and start and loadNextPage do
 * nothing.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.List;

public class SoccerSquadPresenter extends CollectionPresenter<SoccerSquadContract.View> implements SoccerSquadContract.Presenter {

    private List<SoccerPlayer> players;
    private Exception playersError;

    public SoccerSquadPresenter(SoccerSquadContract.View collectionView) {
        super(collectionView);
    }

    @Override
    public void start() {

    }

    @Override
    public void setPlayers(List<SoccerPlayer> players, Exception error) {
        this.players = players;
        playersError = error;

        updateViewsVisibilityState();
    }

    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {

    }

    @Override
    public void updateViewsVisibilityState() {
        // An error wins even when a list is also present, a null list means still loading, and an
        // empty list shows the empty view; only a non-empty list refreshes the adapter.
        if (playersError != null) {
            showError(playersError);
        } else if (players == null) {
            showLoader();
        } else if (players.size() == 0) {
            showEmptyResultView();
        } else {
            showCollection();
            updateAdapter();
        }
    }

    private void updateAdapter() {
        SoccerSquadAdapter adapter = collectionView.getAdapter();
        // The fragment builds its adapter in onViewCreated, so players set before that are shown
        // only when this method runs again afterwards.
        if (adapter != null) {
            adapter.setPlayers(players);
        }
    }
}
