/*
 * Fetches the list of soccer leagues with a SoccerLeaguesCommand and appends any successful result
 * to result. Only one request runs at a time, tracked by the non-null command. An error is passed
 * on to the caller's completion but not stored here.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerLeaguesCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeaguesHolder extends Holder {

    private List<SoccerLeague> result = new ArrayList<SoccerLeague>();

    private SoccerLeaguesCommand command;

    public SoccerLeaguesHolder() {
        reinitializeLoader();
    }

    public List<SoccerLeague> getResult() {
        return result;
    }

    public boolean isLoading() {
        return command != null;
    }

    public void loadLeagues(final Loader.LoaderCompletion completion) {
        // A call made while a request is pending is ignored, and its completion never runs.
        if (!isLoading()) {
            command = new SoccerLeaguesCommand();
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] response, Exception error) {
                    onLeaguesResult(command, error);
                    command = null;
                    if (completion != null) {
                        completion.invoke(response, error);
                    }
                }
            });
        }
    }

    private void onLeaguesResult(SoccerLeaguesCommand command, Exception error) {
        if (error == null) {
            onLeaguesSuccess(command);
        }
    }

    private void onLeaguesSuccess(SoccerLeaguesCommand command) {
        if (command.getResult() != null) {
            // The list is never cleared, so each successful load appends its leagues after those
            // already held.
            result.addAll(command.getResult());
        }
    }

}
