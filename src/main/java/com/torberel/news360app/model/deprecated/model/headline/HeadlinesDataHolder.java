/*
 * Keeps an ordered, duplicate-free list of headlines that is filled page by page from ClustersList
 * commands, and tells a listener about loads, insertions and removals. reloadHeadlines,
 * loadNextPage and refreshHeadlines hand a command to the loader. modelCommandCompleted then
 * matches the finished command against clusterList or refreshingList and passes its clusters to
 * onHeadlinesLoaded. A list and a set are kept in step so each headline appears once, and disliked
 * articles are skipped unless a subclass turns filtering off. The base Parcel form holds only the
 * cache ids, which restoreHeadlines uses to refill the list from cache.
 */
package com.torberel.news360app.model.deprecated.model.headline;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.tools.ParcelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class HeadlinesDataHolder extends BaseDataHolder implements Parcelable, Serializable {

    private static final long serialVersionUID = -7498250992158198875L;

    /**
     * The list gives the order and the positions reported to the listener, while the set below
     * rejects duplicates by Headline equality; every add, remove and clear touches both.
     */
    protected final List<Headline> headlines = Collections.synchronizedList(new ArrayList<Headline>());
    private final Set<Headline> headlinesSet = Collections.synchronizedSet(new HashSet<Headline>());

    protected ClustersList clusterList;
    protected ClustersList refreshingList; // Separately stored command to process refresh completion separately.

    /**
     * Transient, so Java serialization leaves it out and a deserialized holder has no listener
     * until setListener is called.
     */
    protected transient HeadlinesDataHolderListener listener;

    /**
     * Gets one entry per non-failed load whose command reports a cache hash, and is emptied by
     * clearHeadlines; restoreHeadlines hands this list to the loader.
     */
    private List<String> cacheIds = new ArrayList<String>();

    public HeadlinesDataHolder() {
    }

    public HeadlinesDataHolder(Parcel in) {
        // Must read in the same order writeToParcel writes; headlines and cluster lists are not
        // read here, so a parcelled copy starts with no headlines.
        in.readStringList(cacheIds);
    }

    public interface HeadlinesDataHolderListener {
        void headlinesLoaded(HeadlinesDataHolder dataHolder, boolean refresh, Exception exception);
        void headlineAdded(HeadlinesDataHolder dataHolder, int position);
        void headlineRemoved(HeadlinesDataHolder dataHolder, int position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(cacheIds);
    }

    public void setListener(HeadlinesDataHolderListener listener) {
        this.listener = listener;
    }

    public HeadlinesDataHolderListener getListener() {
        return listener;
    }

    public ClustersList getClusterList() {
        return clusterList;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // The listener is dropped first so no callbacks reach it after shutdown.
        this.listener = null;
        // Iterating a snapshot avoids iterating the synchronized list directly while other threads
        // may change it.
        ArrayList<Headline> cloneHeadlines = new ArrayList<Headline>(headlines);
        for (Headline headline : cloneHeadlines) {
            if (headline.getImage() != null) {
                headline.getImage().clearImageIfMixedSoftReferenceImage();
            }
        }
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception exception) {
        super.modelCommandCompleted(command, exception);
        // refreshingList may be null, in which case equals gives false and the completion is
        // treated as a normal load.
        boolean isRefresh = command.equals(refreshingList);
        // Completions of commands that have since been replaced, for example by reloadHeadlines,
        // match neither field and are ignored.
        if (command instanceof ClustersList && (command.equals(getClusterList()) || isRefresh)) {
            ClustersList clusters = (ClustersList) command;
            if (isRefresh && exception == null) {
                clusters.setRefreshing(false);
                clusterList = clusters; // Refresh is entire reloading - replace clusterList to simulate reload.
            }
            if (this.isFirstPage() && exception == null) {
                onHeadlinesFirstPageLoaded(clusters);
            }

            onHeadlinesLoaded(clusters.getClusters(), isRefresh, exception, clusters.getCacheUniqueHash(context));
            // Cleared only after the listener callback, so getRefreshErrorType still works inside
            // headlinesLoaded.
            if (isRefresh) {
                refreshingList = null;
            }
        }
    }

    /**
     * Input order is kept, and when a headline repeats only its first occurrence is added.
     */
    private void processNewHeadlines(Collection<? extends Headline> newHeadlines) {
        if (newHeadlines != null) {
            ArrayList<? extends Headline> cloneHeadlines = new ArrayList<Headline>(newHeadlines);
            for (Headline headline : cloneHeadlines) {
                if (shouldFilterDisliked() &&
                        AppStorage.getInstance(context).isArticleDisliked(headline.getId())) {
                    continue;
                }

                // A headline already present, say one from page 1 that comes back on page 2, fails
                // the set add and is not appended again.
                if (headlinesSet.add(headline)) {
                    headlines.add(headline);
                }
            }
        }
    }

    protected boolean shouldFilterDisliked() {
        return true;
    }

    protected void onHeadlinesFirstPageLoaded(ClustersList clusters) {
        // do nothing
    }

    protected final void onHeadlinesLoaded(Collection<? extends Headline> newHeadlines, boolean refresh, Exception exception, String cacheId) {
        // The condition reduces to refresh with an exception, so a failed refresh keeps the
        // current headlines and cache ids; every other case, including a failed normal load, takes
        // the else branch.
        if (refresh && (!refresh || exception != null)) {
            // Does nothing
        } else {
            if (this.isFirstPage()) {
                clearHeadlines(); // It was a refresh/full reload - remove all current headlines.
            }

            if (cacheId != null) {
                cacheIds.add(cacheId);
            }
        }

        // Runs in every case, so headlines returned with an error are still merged without
        // duplicates.
        processNewHeadlines(newHeadlines);

        if (this.listener != null) {
            this.listener.headlinesLoaded(this, refresh, exception);
        }
    }

    /**
     * Unlike onHeadlinesLoaded, this neither clears the list nor records cache ids, and always
     * reports refresh as false.
     */
    protected final void onHeadlinesRestored(Collection<? extends Headline> newHeadlines, Exception exception) {
        processNewHeadlines(newHeadlines);

        if (this.listener != null) {
            this.listener.headlinesLoaded(this, false, exception);
        }
    }

    public void clearHeadlines() {
        headlines.clear();
        headlinesSet.clear();
        cacheIds.clear();
    }

    protected void insertHeadline(Headline headline, int position) {
        // A position equal to size appends, and a larger one is rejected; the size check comes
        // first, so the set is left unchanged when the position is rejected.
        if (position > headlines.size() || !headlinesSet.add(headline)) {
            return;
        }

        headlines.add(position, headline);
        notifyHeadlineAdded(position);
    }

    protected void notifyHeadlineAdded(int position) {
        if (this.listener != null) {
            this.listener.headlineAdded(this, position);
        }
    }

    /**
     * Only the first headline with this id is removed, and the reported position is its index
     * before removal.
     */
    public void deleteHeadline(long headlineId) {
        for (int i = 0; i < headlines.size(); i++) {
            Headline headline = headlines.get(i);
            if (headline.getId() == headlineId) {
                headlines.remove(i);
                headlinesSet.remove(headline);
                notifyHeadlineRemoved(i);
                break;
            }
        }
    }

    protected void notifyHeadlineRemoved(int position) {
        if (this.listener != null) {
            this.listener.headlineRemoved(this, position);
        }
    }

    public Collection<? extends Headline> getHeadlines() {
        return headlines;
    }

    public boolean hasEmptyResult() {
        // True only once a load has finished without error, nothing is loading, no further page is
        // available and the list is empty.
        return isLoaded() && !isError() && !isLoading() && !hasMoreHeadlines() && getHeadlines().size() == 0;
    }

    public void refreshHeadlines() {
        // Kept apart from clusterList so the current command and headlines stay in place until the
        // refresh completes.
        refreshingList = createClustersList();
        refreshingList.setForceReload(true);
        refreshingList.setRefreshing(true); // mark command as refreshing
        getLoader().doLoad(refreshingList);
    }

    public void reloadHeadlines(boolean forceReload) {
        // Replacing clusterList makes any earlier command's completion be ignored in
        // modelCommandCompleted.
        clusterList = createClustersList();
        clusterList.setForceReload(forceReload);
        getLoader().doLoad(clusterList);
    }

    public void loadNextPage(boolean forceReload) {
        // Reuses the current command with the next-page flag set, so isFirstPage turns false and
        // results are appended; nothing happens if no load has been started.
        ClustersList clusters = getClusterList();
        if (clusters != null) {
            clusters.setNextClustersList(true);
            clusters.setForceReload(forceReload);
            getLoader().doLoad(clusters);
        }
    }

    public boolean isLoading() {
        ClustersList clusters = getClusterList();
        return clusters != null && clusters.isLoading();
    }

    public boolean isLoaded() {
        ClustersList clusters = getClusterList();
        return clusters != null && clusters.isLoaded();
    }

    public boolean isError() {
        ClustersList clusters = getClusterList();
        return clusters != null && clusters.isError();
    }

    public AsyncServerCommand.ErrorType getErrorType(boolean isManual) {
        // A manual request reports the refresh command's error, any other the main command's.
        return isManual ? getRefreshErrorType() : getErrorType();
    }

    public AsyncServerCommand.ErrorType getErrorType() {
        ClustersList clusters = getClusterList();
        return clusters != null ? clusters.getErrorType() : null;
    }

    public AsyncServerCommand.ErrorType getRefreshErrorType() {
        return refreshingList != null ? refreshingList.getErrorType() : null;
    }

    public boolean hasMoreHeadlines() {
        ClustersList clusters = getClusterList();
        // With no command yet this reports more headlines, so hasEmptyResult stays false before
        // any load.
        return clusters == null || clusters.isNextResultAvailable();
    }

    public boolean isFirstPage() {
        ClustersList clusters = getClusterList();
        return clusters == null || !clusters.isNextClustersList();
    }

    abstract protected ClustersList createClustersList();

    public HeadlinesDataHolder createRestoreCopy() {
        // The copy carries only what the Parcel form holds, the cache ids, and gets no headlines.
        HeadlinesDataHolder copy = (HeadlinesDataHolder) ParcelUtils.copy(this);
        copy.removeValidationHandlerListener();
        return copy;
    }

    public HeadlinesDataHolder createCopy() {
        HeadlinesDataHolder copy = (HeadlinesDataHolder) ParcelUtils.copy(this);
        // Headlines are added after the parcel copy, and the set is filled from the copy's own
        // list so both hold the same objects.
        copy.headlines.addAll(ParcelUtils.copyList(this.headlines, Headline.class));
        copy.headlinesSet.addAll(copy.headlines);
        if(this.clusterList != null) {
	        copy.clusterList = (ClustersList) ParcelUtils.copy(this.clusterList);
        }
        return copy;
    }

    public void restoreHeadlines() {
        // A new command becomes current before restoring, and the completion below applies results
        // only if that command is still current.
        clusterList = createClustersList();
        getLoader().restoreFromCache(clusterList, cacheIds, new CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand command, Exception object) {
                ClustersList clusters = (ClustersList) command;
                if (clusters.equals(getClusterList())) {
                    onHeadlinesRestored(clusters.getClusters(), object);
                }
            }
        });
    }
}
