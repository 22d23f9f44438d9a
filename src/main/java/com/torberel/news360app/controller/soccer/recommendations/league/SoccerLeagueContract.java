/*
 * Pairs the league screen's presenter and view as nested interfaces built on the generic
 * collection contract. The view exposes its adapter and Context so the presenter can fill the
 * list. The presenter saves and restores state through Bundles, loads a given league's teams,
 * reloads after errors, and handles taps and subscription checks for a team's connected theme.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.content.Context;
import android.os.Bundle;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;

public interface SoccerLeagueContract {

    interface Presenter extends CollectionContract.Presenter {

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);

        void loadTeams(SoccerLeague league);

        void reload();

        String getTitle();

        boolean isThemeSubscribed(Theme theme);

        void onClick(Theme connectedTheme);
    }

    interface View extends CollectionContract.View<Presenter> {

        SoccerLeagueAdapter getAdapter();

        Context getContext();
    }
}
