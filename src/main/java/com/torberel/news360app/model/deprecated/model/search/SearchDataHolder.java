/*
 * Holds one search session: the query, the headlines collected across pages, a cache id for each
 * loaded page, the reported total and the last error. searchHeadlines clears everything and loads
 * from offset 0. nextHeadlines asks for the next page at an offset equal to the number of
 * headlines already held, and onHeadlinesLoaded appends the results. headlinesCommand serves as
 * the busy flag and as a token, so callbacks from cancelled or replaced loads are ignored. Only
 * the query, headlines, error and cacheIds go through the parcel; restoreData then refills
 * headlines from the cached pages.
 */
package com.torberel.news360app.model.deprecated.model.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchDataHolder extends Holder implements Parcelable, Serializable {

    private static final long serialVersionUID = 4159992740332082730L;

    private int limit = 20;
    private String query = "";

    private List<Headline> headlines = new ArrayList<>();
    private ArticlesSearchCommand headlinesCommand;
    private List<String> cacheIds = new ArrayList<>();

    private boolean isLoaded;
    private Context context;
    private Exception error;
    private int totalCount;

    public SearchDataHolder(Context context){
        super();
        initialize();
        // Keeps the application context, which lives as long as the app rather than a single
        // screen.
        this.context = context.getApplicationContext();
    }

    public SearchDataHolder(Parcel source) {
        super();

        initialize();

        this.query = source.readString();
        // The read order must match writeToParcel exactly: query, headline array, error, then the
        // cache id list.
        headlines.addAll(Arrays.asList(Headline.getHeadlines(source.readParcelableArray(Headline.class.getClassLoader()))));
        error = (Exception)source.readSerializable();
        source.readStringList(cacheIds);
    }

    public void initialize() {
        reinitializeLoader();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.query);
        parcel.writeParcelableArray(headlines.toArray(new Parcelable[headlines.size()]), i);
        parcel.writeSerializable(error);
        parcel.writeStringList(cacheIds);
    }

    public boolean isLoadingHeadlines() {
        // Non-null only from the start of loadHeadlines or restoreData until its callback runs or
        // cancel is called.
        return headlinesCommand != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }


    public boolean hasEmptyHeadlineResult() {
        // True only after a finished load with no error, no further page and zero headlines; for
        // example, a first page that reports a total of 0.
        return !isLoadingHeadlines() && isLoaded && getError() == null && !isNextResultAvailable() && headlines.size() == 0;
    }

    public void searchHeadlines(String query, SearchDataHolderCompletion completion){
        // Clearing first empties headlines, so createCommand starts the new query at offset 0.
        clear();
        this.query = query;
        loadHeadlines(completion);
    }

    public void nextHeadlines(SearchDataHolderCompletion completion){
        // Ignored while a request is in flight, so two pages are never requested for the same
        // offset.
        if (!isLoadingHeadlines()){
            loadHeadlines(completion);
        }
    }

    private void loadHeadlines(final SearchDataHolderCompletion completion){
        headlinesCommand = createCommand(query);

        // The command is captured so the callback can check that it still belongs to the current
        // request.
        final ArticlesSearchCommand localCommand = headlinesCommand;

        getLoader().get(headlinesCommand, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // After cancel sets headlinesCommand to null, or a newer load replaces it, this
                // identity check fails and the stale result is dropped.
                if (localCommand == headlinesCommand) {
                    onHeadlinesLoaded(localCommand, error, completion);
                }
            }
        });
    }

    private ArticlesSearchCommand createCommand(String query){
        // The offset is the number of headlines held. With 20 headlines and a limit of 20, the
        // next request asks for offset 20.
        return new ArticlesSearchCommand(query, headlines.size(), limit);
    }

    public void onHeadlinesLoaded(ArticlesSearchCommand lastCommand, Exception error, SearchDataHolderCompletion completion){
        // Clearing the command first ends the busy state, so a completion callback can start the
        // next page at once.
        headlinesCommand = null;
        this.error = error;
        isLoaded = true;

        if (error == null) {

            // Each successful page records its cache id, which restoreData later hands to the
            // loader to rebuild the list.
            cacheIds.add(lastCommand.getCacheIdentifier(context));
            totalCount = lastCommand.getTotalCount();
            headlines.addAll(lastCommand.getArticles());

        } else {
            // On error the total is set to the current count, so isNextResultAvailable returns
            // false until the next search.
            totalCount = headlines.size();
        }

        if (completion != null){
            completion.invoke(error);
        }
    }

    public Exception getError(){
        return error;
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    public int getHeadlinesCount(){
        List<Headline> headlines = getHeadlines();
        return headlines != null ? headlines.size() : 0;
    }

    public ArticlesSearchCommand getHeadlinesCommand(){
        return headlinesCommand;
    }

    public void cancel(){
        // A fresh loader is created and the command is cleared, so any callback still on its way
        // fails the identity check.
        reinitializeLoader();

        headlinesCommand = null;
    }

    /**
     * Clear all data in holder
     */
    public void clear(){
        isLoaded = false;
        headlines.clear();
        cacheIds.clear();
        totalCount = 0;
        error = null;
    }

    public String getQuery(){
        return query;
    }

    public boolean isNextResultAvailable(){
        // For example, 20 of 57 headlines with no error gives true; any stored error stops paging.
        return headlines.size() < totalCount && error == null;
    }

    public SearchDataHolder createRestoreCopy(){
        // The copy's headlines are emptied so that restoreData can rebuild them from the cached
        // pages listed in cacheIds.
        SearchDataHolder copy = ParcelUtils.copy(this);

        copy.headlines.clear();

        return copy;
    }

    public void restoreData(final Holder.RestoreCompletion restoreCompletion){
        // The command's offset is the current headline count, and the loader fills it from the
        // pages listed in cacheIds.
        headlinesCommand = createCommand(query);

        final ArticlesSearchCommand command = headlinesCommand;

        getLoader().restorePostCache(command, cacheIds, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // Compared with equals, so a restore that was cancelled or replaced in the
                // meantime is not applied.
                if (command.equals(headlinesCommand)) {
                    // Whatever the command parsed is appended even when error is set, and the
                    // error is then passed to the caller.
                    for (Headline headline : command.getArticles()) {
                        headlines.add(headline);
                    }
                    headlinesCommand = null;

                    restoreCompletion.invoke(error);
                }
            }
        });
    }

    /**
     * Receives the load's error, or null on success.
     */
    public interface SearchDataHolderCompletion {
        void invoke(Exception error);
    }

    public static final Parcelable.Creator<SearchDataHolder> CREATOR = new Parcelable.Creator<SearchDataHolder>() {
        public SearchDataHolder createFromParcel(Parcel p) {
            return new SearchDataHolder(p);
        }

        public SearchDataHolder[] newArray(int size) {
            return new SearchDataHolder[size];
        }
    };
}
