/*
 * Pages saved headlines out of local article storage and keeps that list in step with save and
 * delete events from AppStorage, which it listens to from construction until shutdown. Each
 * storage callback is posted to the main handler, so the lists and counters change on that thread.
 * fetchedIds filters out duplicates. The next page offset adds skipped and temporarily deleted
 * articles to the fetched count, so it keeps pace with positions in storage. While temporary
 * deleting is on, headlines read as empty and add and remove notifications are held back;
 * confirming clears everything, and undoing only lifts the hiding.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SavedHeadlineDataHolder extends HeadlinesDataHolder implements SaveListener {

    private static final long serialVersionUID = 8140571441637654438L;

    private static final int PAGE_SIZE = 20;

    /**
     * Ids of headlines held in the list; it drops duplicates from pages and single inserts, and
     * its size is part of the next page offset.
     */
    private final Set<Long> fetchedIds;

    /**
     * Headlines removed from view whose deletion storage has not yet reported; they still take
     * storage positions, so they count toward the offset until onArticleDeleted drops them.
     */
    private Set<Headline> temporaryDeletedHeadlines = new HashSet<Headline>();
    private boolean isTemporaryDeleting = false;

    /**
     * Total saved count taken from a first page, then adjusted by save and delete events;
     * hasMoreHeadlines compares against it.
     */
    private int savedArticlesCount;
    /**
     * Raised for each newly saved headline fetched on its own, so page offsets account for it
     * before its id is in fetchedIds.
     */
    private int skipArticlesCount;
    /**
     * Bumped by clear(), so fetches started before it do not lower the reset skip count.
     */
    private int clearGeneration;
    /**
     * Offset of the latest page request; zero marks a first page.
     */
    private int loadOffset;

    private boolean isLoading;
    private boolean isLoaded;

    public static final Parcelable.Creator<SavedHeadlineDataHolder> CREATOR = new Parcelable.Creator<SavedHeadlineDataHolder>() {

        @Override
        public SavedHeadlineDataHolder[] newArray(int size) {
            return new SavedHeadlineDataHolder[size];
        }

        @Override
        public SavedHeadlineDataHolder createFromParcel(Parcel source) {
            return new SavedHeadlineDataHolder(source);
        }
    };

    public SavedHeadlineDataHolder() {
        super();

        fetchedIds = new HashSet<Long>();
        AppStorage.getInstance(context).addListener(this);
    }

    public SavedHeadlineDataHolder(Parcel in) {
        super(in);

        fetchedIds = new HashSet<Long>();
        // Fields are read in the order writeToParcel writes them; isLoading, clearGeneration and
        // the temporary deletion state are not carried over.
        fetchedIds.addAll(readFetched(in));
        savedArticlesCount = in.readInt();
        skipArticlesCount = in.readInt();
        isLoaded = in.readByte() != 0;
        loadOffset = in.readInt();

        AppStorage.getInstance(context).addListener(this);
    }

    public boolean isTemporaryDeleting() {
        return isTemporaryDeleting;
    }

    private List<Long> readFetched(Parcel parcel) {
        // The count written ahead of the array sizes the buffer passed to readLongArray.
        int size = parcel.readInt();

        long[] ids = new long[size];
        parcel.readLongArray(ids);

        Long[] objIds = new Long[ids.length];
        for (int i = 0;i < objIds.length;i++) {
            objIds[i] = ids[i];
        }

        return Arrays.asList(objIds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        writeFetched(dest, fetchedIds);
        dest.writeInt(savedArticlesCount);
        dest.writeInt(skipArticlesCount);
        dest.writeByte((byte)(isLoaded ? 1 : 0));
        dest.writeInt(loadOffset);
    }

    private void writeFetched(Parcel dest, Set<Long> ids) {
        Long[] objIds = new Long[ids.size()];
        ids.toArray(objIds);

        long[] longIds = new long[objIds.length];
        for (int i = 0;i < longIds.length;i++) {
            longIds[i] = objIds[i];
        }

        dest.writeInt(longIds.length);
        dest.writeLongArray(longIds);
    }

    @Override
    public void shutdown() {
        super.shutdown();

        AppStorage.getInstance(context).removeListener(this);
    }

    /**
     * Ignores inBackground and restarts at offset zero, which makes the result a first page and
     * resets savedArticlesCount; fetchedIds is kept, so headlines already held are not added
     * again.
     */
    @Override
    public void reloadHeadlines(boolean inBackground) {
        loadPage(0);
    }

    private int getTotalSkipCount() {
        return skipArticlesCount + temporaryDeletedHeadlines.size();
    }

    private int getCurrentCount() {
        return fetchedIds.size() + getTotalSkipCount();
    }

    @Override
    public void loadNextPage(boolean inBackground) {
        // Example: 20 fetched, 1 skipped and 2 temporarily deleted give offset 23.
        int pageOffset = getCurrentCount();
        loadPage(pageOffset);
    }

    private void loadPage(int pageOffset) {
        this.loadOffset = pageOffset;
        isLoading = true;
        // isLoading stays true until the posted callback runs; a second call before then
        // overwrites loadOffset, which decides whether the result counts as a first page.
        AppStorage.getInstance(context).getArticleStorage().loadSavedHeadlines(ArticleStorage.SyncType.Saved, loadOffset, PAGE_SIZE,
                new ArticleStorage.FetchListCompletion() {
                    @Override
                    public void invoke(final List<Headline> headlines, final int totalCount) {
                        // The result is posted to the main handler so all state changes happen
                        // there.
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onHeadlinesLoaded(headlines, totalCount);
                            }
                        });
                    }
                });
    }

    /**
     * Keeps input order and returns only headlines whose ids were not held yet, recording each new
     * id.
     */
    private List<Headline> processNewHeadlines(List<Headline> newHeadlines) {
        List<Headline> addedHeadlines = new ArrayList<Headline>();
        for (Headline headline : newHeadlines) {
            long id = headline.getId();
            if (!fetchedIds.contains(id)) {
                addedHeadlines.add(headline);
                fetchedIds.add(id);
            }
        }
        return addedHeadlines;
    }

    private void onHeadlinesLoaded(List<Headline> headlines, int totalCount) {
        // Only a first page supplies the total used as savedArticlesCount.
        if (isFirstPage()) {
            savedArticlesCount = totalCount;
        }

        List<Headline> addedHeadlines = processNewHeadlines(headlines);

        isLoading = false;
        isLoaded = true;
        onHeadlinesLoaded(addedHeadlines, false, null, null);
    }

    /**
     * Same steps as the load path, but the result goes to the restore callback of the base class.
     */
    private void onHeadlinesRestored(List<Headline> headlines, int totalCount) {
        if (isFirstPage()) {
            savedArticlesCount = totalCount;
        }

        List<Headline> addedHeadlines = processNewHeadlines(headlines);

        isLoading = false;
        isLoaded = true;
        onHeadlinesRestored(addedHeadlines, null);
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Reads come from local storage only, so no error state is ever reported.
     */
    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public AsyncServerCommand.ErrorType getErrorType() {
        return AsyncServerCommand.ErrorType.NO_ERROR;
    }

    @Override
    public boolean hasMoreHeadlines() {
        // Hidden headlines mean no paging while temporary deleting is on.
        if (isTemporaryDeleting) {
            return false;
        }

        // Example: 45 saved, 40 shown and 1 skipped give 41, so more remain; before the first load
        // it is always true.
        int totalCount = headlines.size() + getTotalSkipCount();
        return !isLoaded() || savedArticlesCount > totalCount;
    }

    @Override
    public boolean isFirstPage() {
        return loadOffset == 0;
    }

    @Override
    protected boolean shouldFilterDisliked() {
        return false;
    }

    /**
     * Resets paging and counters to an empty list; isLoaded and isLoading keep their values.
     */
    public void clear() {
        loadOffset = 0;
        savedArticlesCount = 0;
        skipArticlesCount = 0;
        clearGeneration++;
        temporaryDeletedHeadlines.clear();
        fetchedIds.clear();
        clearHeadlines();
    }

    @Override
    public Collection<? extends Headline> getHeadlines() {
        if (isTemporaryDeleting) {
            return new ArrayList<Headline>();
        }

        return super.getHeadlines();
    }

    @Override
    protected ClustersList createClustersList() {
        return null;
    }

    public void startTemporaryDeleting() {
        isTemporaryDeleting = true;
    }

    public void undoTemporaryDeleting() {
        isTemporaryDeleting = false;
    }

    /**
     * Ending the hiding and clearing everything means the list must be loaded again before
     * anything shows.
     */
    public void confirmTemporayDeleting() {
        isTemporaryDeleting = false;
        clear();
    }

    @Override
    public void onChange(SaveListener.SaveListenerParams params) {
        // Only Saved-type changes matter, and they are handled on the main handler.
        if (params.syncType == ArticleStorage.SyncType.Saved) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (params.isSaved()) {
                        onArticleSaved(params.id, params.serverTimestamp);
                    } else if (params.isDeleted()) {
                        onArticleDeleted(params.id);
                    }
                }
            });
        }
    }

    private void onArticleSaved(long id, long serverTimestamp) {
        // Read before the count rises, since hasMoreHeadlines compares against savedArticlesCount.
        boolean hasMoreHeadlines = hasMoreHeadlines();

        // Events are counted only once a total is known or all pages are in; otherwise a later
        // first page supplies the total.
        if (savedArticlesCount > 0 || !hasMoreHeadlines) {
            savedArticlesCount++;

            boolean shouldLoad = false;
            if (headlines.size() > 0) {
                Headline lastHeadline = headlines.get(headlines.size() - 1);
                // Skips ids already held, and skips a headline that would fall after the last held
                // one while more pages remain, leaving it to paging. Example: last held time 1000,
                // serverTimestamp 900 and more pages remaining mean no fetch.
                shouldLoad = !fetchedIds.contains(id) && !(lastHeadline.getPublishDate().getTime() > serverTimestamp && hasMoreHeadlines);
            } else {
                // An empty list always fetches the single headline.
                shouldLoad = true;
            }

            if (shouldLoad) {
                // The count goes back down after the insert attempt, even when the headline is
                // null or already held, unless the holder was cleared meanwhile.
                final int generation = clearGeneration;
                skipArticlesCount++;
                loadSavedHeadline(id, new ArticleStorage.FetchHeadlineCompletion() {
                    @Override
                    public void invoke(Headline headline) {
                        insertHeadline(headline);
                        if (generation == clearGeneration) {
                            skipArticlesCount--;
                        }
                    }
                });
            }
        }
    }

    private void loadSavedHeadline(long id, final ArticleStorage.FetchHeadlineCompletion completion) {
        AppStorage.getInstance(context).getArticleStorage()
                .loadSavedHeadline(id, ArticleStorage.SyncType.Saved, new ArticleStorage.FetchHeadlineCompletion() {
                    @Override
                    public void invoke(final Headline headline) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                completion.invoke(headline);
                            }
                        });
                    }
                });
    }

    public void insertHeadline(Headline headline) {
        // Null or already held headlines are ignored, so paging and single fetches never add the
        // same id twice.
        if (headline != null && !fetchedIds.contains(headline.getId())) {
            int insertionIndex = getInsertionIndex(headline.getPublishDate().getTime());
            insertHeadline(headline, insertionIndex);
        }
    }

    @Override
    protected void insertHeadline(Headline headline, int location) {
        super.insertHeadline(headline, location);
        fetchedIds.add(headline.getId());
    }

    @Override
    public void deleteHeadline(long id) {
        super.deleteHeadline(id);
        fetchedIds.remove(id);
    }

    @Override
    protected void notifyHeadlineAdded(int location) {
        if (!isTemporaryDeleting) {
            super.notifyHeadlineAdded(location);
        }
    }

    @Override
    protected void notifyHeadlineRemoved(int location) {
        if (!isTemporaryDeleting) {
            super.notifyHeadlineRemoved(location);
        }
    }

    /**
     * Assumes newest-first order and returns the first index with an older time, so ties go after
     * existing entries. Example: times 300, 200, 100 and timestamp 200 give index 2; an empty list
     * gives 0.
     */
    private int getInsertionIndex(long timestamp) {
        int i = 0;
        for (;i < headlines.size();i++) {
            if (headlines.get(i).getPublishDate().getTime() < timestamp) {
                break;
            }
        }
        return i;
    }

    private void onArticleDeleted(long id) {
        // A zero count means no total is known yet, so the event is ignored.
        if (savedArticlesCount > 0) {
            savedArticlesCount--;
            deleteTemporaryHeadline(id);
            deleteHeadline(id);
        }
    }

    private void deleteTemporaryHeadline(long id) {
        Headline headlineToDelete = null;
        // Matched by id, since the event carries only the id.
        for (Headline headline : temporaryDeletedHeadlines) {
            if (headline.getId() == id) {
                headlineToDelete = headline;
                break;
            }
        }

        if (headlineToDelete != null) {
            temporaryDeletedHeadlines.remove(headlineToDelete);
        }
    }

    public void temporaryDelete(Headline headline) {
        temporaryDeletedHeadlines.add(headline);
        deleteHeadline(headline.getId());
    }

    public void undoTemporaryDelete(Headline headline) {
        // Reinserts by publish time; insertHeadline skips it if the id is already held.
        temporaryDeletedHeadlines.remove(headline);
        insertHeadline(headline);
    }

    @Override
    public HeadlinesDataHolder createRestoreCopy() {
        // The copy starts unloaded with no known total; the rest comes from the base class copy.
        SavedHeadlineDataHolder dataHolder = (SavedHeadlineDataHolder) super.createRestoreCopy();
        dataHolder.isLoaded = false;
        dataHolder.savedArticlesCount = 0;
        return dataHolder;
    }

    @Override
    public void restoreHeadlines() {
        // Captured before clear zeroes the counters. Example: 40 fetched plus 1 skipped reloads 41
        // headlines in one request from offset zero.
        int totalCount = getCurrentCount();

        clear();

        if (totalCount > 0) {
            restoreHeadlines(totalCount);
        } else {
            // Posting keeps the empty restore asynchronous, like the storage path.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onHeadlinesRestored(new ArrayList<Headline>(), 0);
                }
            });
        }
    }

    private void restoreHeadlines(int totalCount) {
        // clear has already set loadOffset to zero, so the result is treated as a first page.
        isLoading = true;
        AppStorage.getInstance(context).getArticleStorage().loadSavedHeadlines(ArticleStorage.SyncType.Saved, 0, totalCount,
                new ArticleStorage.FetchListCompletion() {
                    @Override
                    public void invoke(final List<Headline> headlines, final int totalCount) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onHeadlinesRestored(headlines, totalCount);
                            }
                        });
                    }
                });
    }
}
