/*
 * Pairs the squad view, a collection view that also exposes its adapter, with a presenter that
 * receives a players list together with a load error.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.List;

public interface SoccerSquadContract {

    interface View extends CollectionContract.View<Presenter> {

        SoccerSquadAdapter getAdapter();

    }

    interface Presenter extends CollectionContract.Presenter {

        void setPlayers(List<SoccerPlayer> players, Exception error);

    }

}
