/*
 * Runs paged soccer searches, ten entities per page. search starts a new query: it resets the
 * loader and clears the in-flight command, so a callback from an earlier request fails isCancelled
 * and is dropped, and then it loads offset 0. loadNext continues from the number of results
 * already held. The response at offset 0 replaces earlier results, and the server's total count
 * drives hasNextResultAvailable.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerSearchCommand;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerSearchHolder extends Holder {

    private List<SoccerEntity> result = new ArrayList<SoccerEntity>();
    private boolean isLoaded;
    private int totalCount;

    private SoccerSearchCommand command;
    private Exception error;
    private String query;
    private boolean isFirstPage;

    public SoccerSearchHolder() {
        reinitializeLoader();
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void reinitializeLoader() {
        super.reinitializeLoader();
        // Clearing the command here is what cancels a pending request, because its callback then
        // no longer matches the current command.
        clearCommand();
    }

    private void clearCommand() {
        command = null;
    }

    public List<SoccerEntity> getResult() {
        return result;
    }

    /**
     * Drops the query, the results and any pending command, so a response still in flight is
     * ignored.
     */
    public void clearHolder() {
        query = null;
        clearResult();
        clearCommand();
    }

    public boolean isLoading() {
        return command != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public Exception getError() {
        return error;
    }

    public String getQuery() {
        return query;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public boolean hasNextResultAvailable() {
        // For example, a totalCount of 25 with 20 results held gives true, and with 25 held gives
        // false.
        return totalCount > result.size();
    }

    public void search(String query, Loader.LoaderCompletion completion) {
        // Resetting first makes isLoading false, so a new query is never blocked by a pending one.
        reinitializeLoader();
        this.query = query;
        loadNext(0, completion);
    }

    public void loadNext(Loader.LoaderCompletion completion) {
        // The offset equals the number of results held, so with 20 held the next request asks for
        // 10 starting at offset 20.
        loadNext(result.size(), completion);
    }

    private void loadNext(int offset, final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            command = new SoccerSearchCommand(query, offset, 10);
            final SoccerSearchCommand commandBlock = command;
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] response, Exception error) {
                    if (!isCancelled(commandBlock)) {
                        onSearchResult(command, error);
                        command = null;
                        if (completion != null) {
                            completion.invoke(response, error);
                        }
                    }
                }
            });
        }
    }

    // A command is cancelled once it is no longer the current one
    private boolean isCancelled(SoccerSearchCommand command) {
        return command != this.command;
    }

    private void onSearchResult(SoccerSearchCommand command, Exception error) {
        // Old results are cleared when the offset-0 response arrives rather than when search is
        // called, so the previous results stay visible until new ones come in.
        clearOldResultsIfNeeded(command);
        isLoaded = true;
        this.error = error;
        isFirstPage = command.getOffset() == 0;
        if (error == null) {
            onSearchSuccess(command);
        } else {
            // Setting totalCount to the held count makes hasNextResultAvailable false, which stops
            // paging after an error.
            totalCount = result.size();
        }
    }

    private void onSearchSuccess(SoccerSearchCommand command) {
        if (command.getResult() != null) {
            result.addAll(command.getResult());
        }

        totalCount = command.getTotalCount();
    }

    private void clearOldResultsIfNeeded(SoccerSearchCommand command) {
        if (command.getOffset() == 0) {
            clearResult();
        }
    }

    private void clearResult() {
        // A new list is assigned instead of clearing the old one, so a list returned earlier by
        // getResult keeps its old entries.
        result = new ArrayList<SoccerEntity>();
        totalCount = 0;
        error = null;
        isLoaded = false;
        isFirstPage = false;
    }
}
