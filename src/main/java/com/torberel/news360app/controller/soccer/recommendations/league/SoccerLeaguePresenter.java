/*
 * Presents the teams of one soccer league as a list of subscribable themes. loadTeams creates a
 * holder for the league and starts its load, and the load completion goes through onDataLoaded
 * back into updateViewsVisibilityState. That method picks the error, loader, empty or list view
 * and pushes the themed teams to the adapter. Only the league survives saveState, so restoreState
 * loads its teams again. Theme clicks toggle subscription through a ProfileHelper whose listener
 * supplies the view's context and a statistics place.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.soccer.SoccerLeagueHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.statistics.N360Statistics;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeaguePresenter extends CollectionPresenter<SoccerLeagueContract.View>
        implements SoccerLeagueContract.Presenter {

    /**
     * Bundle key under which saveState stores the league and restoreState reads it back.
     */
    private static final String SOCCER_LEAGUE_KEY = "league";

    private ProfileHelper profileHelper;
    /**
     * Created anew by each loadTeams call; null before the first load and after destroy, which the
     * visibility logic treats as still loading.
     */
    private SoccerLeagueHolder holder;

    public SoccerLeaguePresenter(@NonNull SoccerLeagueContract.View view) {
        super(view);

        initProfileHelper();
    }

    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return collectionView.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceSoccerLeagueTeams;
            }
        });
    }

    @Override
    public void saveState(@NonNull Bundle savedInstanceState) {
        // Only the league is saved, not its loaded teams, so a restore starts a fresh load; null
        // is stored when no league was ever loaded.
        savedInstanceState.putParcelable(SOCCER_LEAGUE_KEY, holder != null ? holder.getLeague() : null);
    }

    @Override
    public void restoreState(@NonNull Bundle savedInstanceState) {
        final SoccerLeague league = savedInstanceState.getParcelable(SOCCER_LEAGUE_KEY);
        if (league != null) {
            loadTeams(league);
        }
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
        // Order matters: an error wins over loading, and a null holder counts as loading, so the
        // empty and list cases are reached only for a finished holder.
        if (holder != null && holder.getError() != null) {
            showError(holder.getError());
        } else if (holder == null || holder.isLoading()) {
            showLoader();
        } else {
            // Uses the filtered list, so a league whose teams all lack a theme shows the empty
            // view rather than a blank list.
            if (getDisplayTeams(holder).size() == 0) {
                showEmptyResultView();
            } else {
                showCollection();
                updateAdapter();
            }
        }
    }

    private void updateAdapter() {
        final SoccerLeagueAdapter adapter = collectionView.getAdapter();
        if (adapter != null && holder != null) {
            adapter.update(holder.getLeague(), getDisplayTeams(holder));
        }
    }

    /**
     * Keeps only teams that have a theme, since rows are subscribed by theme; for example 20 teams
     * with 3 lacking a theme give 17 rows.
     */
    private List<SoccerTeam> getDisplayTeams(SoccerLeagueHolder holder) {
        final List<SoccerTeam> displayTeams = new ArrayList<>();

        for (SoccerTeam team : holder.getTeams()) {
            if (team.getTheme() != null) {
                displayTeams.add(team);
            }
        }

        return displayTeams;
    }

    @Override
    public void loadTeams(@NonNull SoccerLeague league) {
        holder = new SoccerLeagueHolder(league);

        loadHolder();

        // Refreshes the adapter and views at once for the new holder; onDataLoaded refreshes them
        // again when the load completes.
        updateAdapter();
        updateViewsVisibilityState();
    }

    @Override
    public void reload() {
        // Needs loadTeams to have run first, because holder is used here without a null check.
        loadHolder();

        updateViewsVisibilityState();
    }

    private void loadHolder() {
        holder.load(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception exception) {
                // Only the error is passed on; the teams are read from the holder, not from the
                // raw bytes.
                onDataLoaded(exception);
            }
        });
    }

    @Override
    public void onDataLoaded(@Nullable Exception error) {
        super.onDataLoaded(error);

        updateViewsVisibilityState();
    }

    @Override
    public String getTitle() {
        // Null until a league has been loaded.
        return holder != null ? holder.getLeague().getName() : null;
    }

    @Override
    protected boolean canLoadNextPage() {
        // A league's teams come in one load, so paging is turned off.
        return false;
    }

    @Override
    protected void loadNextPage() {
        // Does nothing
    }

    @Override
    public void start() {
        // Does nothing
    }

    @Override
    public void onClick(Theme theme) {
        profileHelper.toggleTheme(theme);
    }

    @Override
    public boolean isThemeSubscribed(Theme theme) {
        return profileHelper.isThemeSubscribed(theme);
    }
}
