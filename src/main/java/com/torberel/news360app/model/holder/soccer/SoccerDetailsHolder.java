/*
 * Loads soccer details with one command and splits the response into a standings list and two
 * match holders, one for fixtures and one for results. loadDetails gets the command from the
 * subclass's createCommand and sends it through the inherited loader. On completion it either
 * records the error, or clears it and calls the subclass's onDataLoaded, which can pass parsed
 * data to onStandingsListLoaded and onMatchesLoaded. The command field also serves as the loading
 * flag, so only one request runs at a time.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class SoccerDetailsHolder extends Holder implements Parcelable {

    /**
     * Stays null until onStandingsListLoaded runs, and isLoaded treats a non-null list as loaded.
     */
    protected List<SoccerStandings> standingsList;

    protected SoccerMatchesHolder fixturesHolder;
    protected SoccerMatchesHolder resultsHolder;

    /**
     * Holds the error from the last failed load, and a successful result resets it to null.
     */
    protected Exception error;

    /**
     * Non-null only while a request is in flight, which is what isLoading reports.
     */
    private Command command;

    public SoccerDetailsHolder() {
        reinitializeLoader();
    }

    @Override
    public void destroy() {
        // The child match holders are created here by onMatchesLoaded, so they are destroyed along
        // with this holder.
        super.destroy();
        if (fixturesHolder != null) {
            fixturesHolder.destroy();
        }
        if (resultsHolder != null) {
            resultsHolder.destroy();
        }
    }

    public List<SoccerStandings> getStandingsList() {
        return standingsList;
    }

    public SoccerMatchesHolder getFixturesHolder() {
        return fixturesHolder;
    }

    public SoccerMatchesHolder getResultsHolder() {
        return resultsHolder;
    }

    public Exception getError() {
        return error;
    }

    public boolean isLoading() {
        return command != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected abstract SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean isFixtures);

    public void loadDetails(final Loader.LoaderCompletion completion) {
        // While a request is pending the call does nothing, so the caller's completion is never
        // invoked for it.
        if (!isLoading()) {
            command = createCommand();
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    // The result is applied before command is cleared and before the caller's
                    // completion runs, so the completion sees the updated state with isLoading
                    // false.
                    onCommandResult(command, error);
                    command = null;
                    if (completion != null) {
                        completion.invoke(data, error);
                    }
                }
            });
        }
    }

    private void onCommandResult(Command command, Exception error) {
        if (error != null) {
            onError(error);
        } else {
            this.error = null;
            onDataLoaded(command);
        }
    }

    protected abstract void onDataLoaded(Command command);

    protected abstract Command createCommand();

    public boolean isLoaded() {
        return standingsList != null;
    }

    protected void onStandingsListLoaded(List<SoccerStandings> standingsList) {
        this.standingsList = standingsList;
    }

    /**
     * A match with no end date counts as a fixture, and any other match counts as a result. For
     * example, three matches of which one has an end date give two fixtures and one result.
     */
    protected void onMatchesLoaded(List<SoccerMatch> matches) {
        List<SoccerMatch> fixtures = new ArrayList<SoccerMatch>();
        List<SoccerMatch> results = new ArrayList<SoccerMatch>();
        for (SoccerMatch match : matches) {
            if (match.getEndDate() == null) {
                fixtures.add(match);
            } else {
                results.add(match);
            }
        }

        sortMatches(fixtures, results);

        // The old holders are destroyed before they are replaced, so each load leaves exactly one
        // live pair.
        if (fixturesHolder != null) {
            fixturesHolder.destroy();
        }
        if (resultsHolder != null) {
            resultsHolder.destroy();
        }
        fixturesHolder = createMatchHolder(fixtures, true);
        resultsHolder = createMatchHolder(results, false);
    }

    /**
     * Fixtures are sorted by start date soonest first and results latest first, and both
     * comparators need non-null start dates. SoccerMatchesHolder pages onward from the last match
     * in each list, so it depends on this order.
     */
    private void sortMatches(List<SoccerMatch> fixtures, List<SoccerMatch> results) {
        Collections.sort(fixtures, new Comparator<SoccerMatch>() {
            @Override
            public int compare(SoccerMatch match1, SoccerMatch match2) {
                return match1.getStartDate().compareTo(match2.getStartDate());
            }
        });

        Collections.sort(results, new Comparator<SoccerMatch>() {
            @Override
            public int compare(SoccerMatch match1, SoccerMatch match2) {
                return match2.getStartDate().compareTo(match1.getStartDate());
            }
        });
    }

    /**
     * Subclasses can override this to supply a different notion of the current time.
     */
    protected Date getCurrentDate() {
        return new Date();
    }

    /**
     * Only the error is recorded, and any standings or match holders from an earlier load are
     * kept.
     */
    protected void onError(Exception error) {
        this.error = error;
    }

}
