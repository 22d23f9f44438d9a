/*
 * Loads the teams of one league with a SoccerLeagueCommand built from that league's id. load does
 * nothing while a request is pending. Otherwise it clears the previous error and sends the
 * command, and on completion it stores the error and, on success, replaces the team list. It then
 * clears the in-flight command and finally calls the caller's completion.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerLeagueCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeagueHolder extends Holder {

    private SoccerLeague league;
    private List<SoccerTeam> teams = new ArrayList<SoccerTeam>();

    private SoccerLeagueCommand command;

    /**
     * Package-private, so other holders in this package can read or set it directly.
     */
    Exception error;

    public SoccerLeagueHolder(SoccerLeague league) {
        this.league = league;
        reinitializeLoader();
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public List<SoccerTeam> getTeams() {
        return teams;
    }

    public Exception getError() {
        return error;
    }

    public boolean isLoading() {
        return command != null;
    }

    public void load(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            // The error is reset when a request starts, so getError reports only the outcome of
            // the latest load.
            error = null;
            command = new SoccerLeagueCommand(league.getId());
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] response, Exception error) {
                    onResult(command, error);
                    command = null;
                    if (completion != null) {
                        completion.invoke(response, error);
                    }
                }
            });
        }
    }

    private void onResult(SoccerLeagueCommand command, Exception error) {
        // The error is assigned on success too, where it becomes null.
        this.error = error;
        if (error == null) {
            onSuccess(command);
        }
    }

    private void onSuccess(SoccerLeagueCommand command) {
        // The list is refilled in place, so a list already returned by getTeams shows the new
        // teams. If the command returns null, the list ends up empty.
        this.teams.clear();
        List<SoccerTeam> teams = command.getTeams();
        if (teams != null) {
            this.teams.addAll(teams);
        }
    }

}
