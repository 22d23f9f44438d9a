/*
 * Keeps the latest entity, standings list and load error, and turns them into one visible state
 * for the view. It also decides which teams are highlighted and whether two standings lists count
 * as the same. setStandingsList must be called before highlight checks are meaningful, because the
 * highlight rule depends on the stored entity.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.List;

public class SoccerStandingsPresenter extends CollectionPresenter<SoccerStandingsContract.View> implements SoccerStandingsContract.Presenter {

    private List<SoccerStandings> standingsList;
    private Entity entity;
    private Exception standingsError;

    public SoccerStandingsPresenter(SoccerStandingsContract.View view) {
        super(view);
    }

    @Override
    public void start() {
        // Do nothing
    }

    @Override
    public boolean isTeamHighlighted(SoccerTeam team, Profile profile) {
        // In a match, both of its teams are highlighted. Elsewhere, a team is highlighted when the
        // profile contains the team's connected theme; a null profile highlights nothing.
        boolean isHighlighted;
        if (entity instanceof SoccerMatch) {
            SoccerMatch match = (SoccerMatch)entity;
            isHighlighted = team.equals(match.getHomeTeam()) || team.equals(match.getAwayTeam());
        } else {
            isHighlighted = profile != null && profile.contains(team.getConnectedTheme());
        }
        return isHighlighted;
    }

    @Override
    public void setStandingsList(Entity entity, List<SoccerStandings> standingsList, Exception standingsError) {
        this.entity = entity;

        this.standingsList = standingsList;
        this.standingsError = standingsError;

        updateViewsVisibilityState();
    }

    @Override
    public void updateViewsVisibilityState() {
        // An error takes priority over any data. A null list means loading, and an empty list
        // shows the empty view.
        if (standingsError != null) {
            showError(standingsError);
        } else if (standingsList == null) {
            showLoader();
        } else if (standingsList.size() == 0) {
            showEmptyResultView();
        } else {
            showCollection();
        }
    }

    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {
        // Do nothing
    }

    @Override
    public boolean areStandingsSame(List<SoccerStandings> standingsListA, List<SoccerStandings> standingsListB) {
        boolean sameStandings = false;

        // compare only lists with the same number of standings
        if (standingsListA.size() == standingsListB.size() ) {

            sameStandings = true;
            for (int i = 0; i < standingsListA.size(); i += 1) {
                SoccerStandings first = standingsListA.get(i);
                SoccerStandings second = standingsListB.get(i);

                // standings with different leagues at the same position are not the same
                if (!first.getLeague().getId().equals(second.getLeague().getId())) {
                    sameStandings = false;
                    break;
                }
            }

        }

        return sameStandings;
    }

}
