/*
 * Defines the view and presenter sides of the soccer standings screen on top of the shared
 * collection contract. The view exposes its adapter. The presenter decides team highlighting,
 * takes each loaded standings list and compares two lists.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.List;

public interface SoccerStandingsContract {

    interface View extends CollectionContract.View<Presenter> {
        SoccerStandingsAdapter getAdapter();
    }

    interface Presenter extends CollectionContract.Presenter {
        boolean isTeamHighlighted(SoccerTeam team, Profile profile);

        /**
         * A null list with a null exception means the data is still loading; a non-null exception
         * means the load failed.
         */
        void setStandingsList(Entity entity, List<SoccerStandings> standings, Exception e);
        boolean areStandingsSame(List<SoccerStandings> standingsListA, List<SoccerStandings> standingsListB);
    }
}
