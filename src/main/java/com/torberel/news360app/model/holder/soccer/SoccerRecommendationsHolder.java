/*
 * Loads recommended soccer entities with a SoccerRecommendationsCommand. Only one request runs at
 * a time, tracked by the non-null command. The error is reset when a request starts and set from
 * its response, and successful results are appended to result. The caller's completion runs after
 * this state has been updated.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerRecommendationsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsHolder extends Holder {

    private List<SoccerEntity> result = new ArrayList<SoccerEntity>();

    private SoccerRecommendationsCommand command;

    /**
     * Package-private, so it is reachable from other classes in this package.
     */
    Exception error;

    public SoccerRecommendationsHolder() {
        reinitializeLoader();
    }

    public List<SoccerEntity> getResult() {
        return result;
    }

    public boolean isLoading() {
        return command != null;
    }

    public Exception getError() {
        return error;
    }

    public void loadRecommendations(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            // Clearing the error before sending makes getError reflect only the latest request.
            error = null;
            command = new SoccerRecommendationsCommand();
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] response, Exception error) {
                    onRecommendationsResult(command, error);
                    command = null;
                    if (completion != null) {
                        completion.invoke(response, error);
                    }
                }
            });
        }
    }

    private void onRecommendationsResult(SoccerRecommendationsCommand command, Exception error) {
        // The error is stored even when it is null, which marks a success.
        this.error = error;
        if (error == null) {
            onRecommendationsSuccess(command);
        }
    }

    private void onRecommendationsSuccess(SoccerRecommendationsCommand command) {
        if (command.getResult() != null) {
            // Results are appended and never cleared, so repeated loads add to the list already
            // held.
            result.addAll(command.getResult());
        }
    }

}
