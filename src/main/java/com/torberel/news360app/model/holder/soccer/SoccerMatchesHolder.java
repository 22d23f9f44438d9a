/*
 * Pages through soccer matches, forward in time for fixtures and backward for results, starting
 * after the last match already held. A holder is scoped to a league, a team or neither, and the
 * unscoped case requests followed matches. Each loadNext builds a SoccerMatchesCommand whose since
 * or until date comes from the last held match, then appends the returned page. An empty page or
 * an error sets hasNextResultAvailable to false. The in-flight command is both the loading flag
 * and the token the callback uses to ignore stale responses.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerMatchesCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SoccerMatchesHolder extends Holder {

    /**
     * One Calendar is reused by offsetDate for day arithmetic.
     */
    private Calendar calendar = Calendar.getInstance();

    private SoccerLeague league;
    private SoccerTeam team;

    private List<SoccerMatch> matches;
    private boolean isFixtures;

    private boolean isLoaded;
    /**
     * Starts true and is only ever set to false, on an empty page or an error.
     */
    private boolean hasNextResultAvailable = true;

    private SoccerMatchesCommand command;

    private Exception error;

    public SoccerMatchesHolder(List<SoccerMatch> matches, boolean isFixtures) {
        reinitializeLoader();
        // The incoming list is copied, so pages appended later do not change the caller's list.
        this.matches = new ArrayList<SoccerMatch>(matches);
        this.isFixtures = isFixtures;
    }

    public SoccerMatchesHolder(SoccerLeague league, List<SoccerMatch> matches, boolean isFixtures) {
        this(matches, isFixtures);
        this.league = league;
    }

    public SoccerMatchesHolder(SoccerTeam team, List<SoccerMatch> matches, boolean isFixtures) {
        this(matches, isFixtures);
        this.team = team;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }

    public boolean isFixtures() {
        return isFixtures;
    }

    public boolean isLoading() {
        return command != null;
    }

    // A command is cancelled once it is no longer the current one
    private boolean isCancelled(SoccerMatchesCommand command) {
        return command != this.command;
    }

    public boolean hasNextResultAvailable() {
        return hasNextResultAvailable;
    }

    public Exception getError() {
        return error;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void loadNext(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            // Each page passes 10 as the builder's dates count.
            command = createCommand(10);
            // This final copy lets the callback compare the command it was created for with the
            // one that is current when it runs.
            final SoccerMatchesCommand commandBlock = command;
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] response, Exception error) {
                    if (!isCancelled(commandBlock)) {
                        onMatchesResult(command, error);
                        command = null;
                        // isLoaded becomes true after the first response, whether that response
                        // succeeded or failed.
                        isLoaded = true;

                        if (completion != null) {
                            completion.invoke(response, error);
                        }
                    }
                }
            });
        }
    }

    private SoccerMatchesCommand createCommand(int dateCount) {
        // Followed matches are requested only when the holder has neither a league nor a team.
        boolean following = league == null && team == null;
        List<String> leagues = league != null ? Collections.singletonList(league.getId()) : null;
        List<String> teams = team != null ? Collections.singletonList(team.getId()) : null;
        Date nextDate = getNextDate(isFixtures);
        Date since = isFixtures ? nextDate : null;
        Date until = !isFixtures ? nextDate : null;
        // The sort direction follows the paging direction: fixtures are ascending from since, and
        // results are descending up to until.
        String sort = isFixtures ? "asc" : "desc";
        return new SoccerMatchesCommand.Builder()
                .following(following)
                .leagues(leagues)
                .teams(teams)
                .dates(dateCount)
                .since(since)
                .until(until)
                .sort(sort)
                .build();
    }

    /**
     * Uses the last held match, which relies on the list being ordered in the paging direction.
     * For fixtures whose last match starts on day D, the date becomes D+1, so the next page starts
     * after that day. For results, the date stays at the last match's start. With no matches held,
     * the current time is used.
     */
    private Date getNextDate(boolean isFixtures) {
        Date date;
        if (matches.size() > 0) {
            date = matches.get(matches.size() - 1).getStartDate();
            if (isFixtures) {
                date = offsetDate(date, 1);
            }
        } else {
            date = new Date();
        }
        return date;
    }

    private Date offsetDate(Date date, int days) {
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    private void onMatchesResult(SoccerMatchesCommand command, Exception error) {
        if (error == null) {
            onMatchesLoadSuccess(command);
        } else {
            onMatchesLoadFailure(error);
        }
    }

    private void onMatchesLoadSuccess(SoccerMatchesCommand command) {
        List<SoccerMatch> matches = command.getResult();
        // A null or empty page is taken as the end of the data, and paging stops.
        if (matches != null && matches.size() > 0) {
            this.matches.addAll(matches);
        } else {
            hasNextResultAvailable = false;
        }
    }

    /**
     * The error also disables further paging through hasNextResultAvailable.
     */
    private void onMatchesLoadFailure(Exception error) {
        this.error = error;
        hasNextResultAvailable = false;
    }
}
