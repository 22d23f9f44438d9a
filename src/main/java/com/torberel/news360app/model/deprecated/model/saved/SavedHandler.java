/*
 * Keeps track of server commands that load the saved list and push or delete saved, shared and
 * liked articles, and reports whether any of them are still pending. Each public request builds
 * its command, starts it with doLoad, records it in a field or list, and then recomputes the
 * loading state. afterLoad drops the finished command and recomputes the state again. The listener
 * hears only when that state flips, and it gets the counts of pending save and delete commands.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;

import java.util.ArrayList;
import java.util.List;

public class SavedHandler extends BaseHandler {
    /**
     * Receives the number of save and delete commands still pending whenever the overall loading
     * state changes.
     */
    public interface SaveHandlerListener {
        public void loadingStateChange(int saveListCount, int deleteListCount);
    }

    /**
     * The saved-list command in flight; afterLoad resets it to null, so a non-null value marks a
     * list load as pending.
     */
    private SavedList list;
    /**
     * Last reported loading state, compared with the recomputed one so the listener fires only on
     * a change.
     */
    private boolean loadingState = false;

    private List<SaveArticleList> saveArticleList = new ArrayList<SaveArticleList>();
    private List<DeleteArticleList> deleteArticleList = new ArrayList<DeleteArticleList>();
    private SaveHandlerListener saveHandlerListener;

    public SavedHandler(Context context) {
        super(context);
    }

    /**
     * Starts a new list load unless a SavedList still reports that it is loading; the force flag
     * goes straight to that command.
     */
    public void loadSavedList(boolean force) {
        if (list == null || !list.isLoading()) {
            list = new SavedList(force);
            doLoad(list);
            updateCurrentLoadingState();
        }
    }

    public void setSaveHandlerListener(SaveHandlerListener saveHandlerListener) {
        this.saveHandlerListener = saveHandlerListener;
    }

    public SaveHandlerListener getSaveHandlerListener() {
        return saveHandlerListener;
    }

    public boolean getLoadingState() {
        return loadingState;
    }

    /**
     * Splits the groups by flag and starts one command for each non-empty kind, so up to three
     * commands start; nothing is sent while the saved list is loading.
     */
    public void addToServer(List<SavedArticleGroup> articleList) {
        if (list == null || !list.isLoading()) {
            List<SavedArticleGroup> saveGroup = new ArrayList<SavedArticleGroup>();
            List<SavedArticleGroup> shareGroup = new ArrayList<SavedArticleGroup>();
            List<SavedArticleGroup> likeGroup = new ArrayList<SavedArticleGroup>();

            // A group with several flags set lands in several lists.
            for (SavedArticleGroup group : articleList) {
                if (group.isSaved()) {
                    saveGroup.add(group);
                }
                if (group.isShared()) {
                    shareGroup.add(group);
                }
                if (group.isLiked()) {
                    likeGroup.add(group);
                }
            }

            // This local shadows the list field; the guard above reads the field.
            List<SaveArticleList> list = new ArrayList<SaveArticleList>();
            if (saveGroup.size() > 0) {
                list.add(new SaveArticleList(saveGroup, ArticleStorage.SyncType.Saved));
            }
            if (shareGroup.size() > 0) {
                list.add(new SaveArticleList(shareGroup, ArticleStorage.SyncType.Shared));
            }
            if (likeGroup.size() > 0) {
                list.add(new SaveArticleList(likeGroup, ArticleStorage.SyncType.Liked));
            }

            for (SaveArticleList saveList : list) {
                doLoad(saveList);
                saveArticleList.add(saveList);
            }
            updateCurrentLoadingState();
        }
    }

    /**
     * Only entities of the given sync type are sent, as one command; when none match, nothing
     * starts and the state is left alone.
     */
    public void deleteFromServer(List<ArticleStorage.SyncStorageEntity> deleteArticles, ArticleStorage.SyncType syncType) {
        if (list == null || !list.isLoading()) {
            List<Long> syncIdList = new ArrayList<Long>();
            for (ArticleStorage.SyncStorageEntity entity : deleteArticles) {
                if (entity.syncType == syncType) {
                    syncIdList.add(entity.id);
                }
            }

            if (syncIdList.size() > 0) {
                DeleteArticleList deleteList = new DeleteArticleList(syncIdList, syncType);
                doLoad(deleteList);
                deleteArticleList.add(deleteList);
                updateCurrentLoadingState();
            }
        }
    }

    @Override
    protected void afterLoad(AsyncServerCommand command, Exception exception) {
        // Removing the finished command before recomputing lets the pending count reach zero, and
        // the finally block runs the base handling even if the listener throws.
        try {
            if (command instanceof SaveArticleList) {
                saveArticleList.remove(command);
            } else if (command instanceof DeleteArticleList) {
                deleteArticleList.remove(command);
            } else if (command instanceof SavedList) {
                list = null;
            }
            updateCurrentLoadingState();
        } finally {
            super.afterLoad(command, exception);
        }
    }

    /**
     * Public, so callers can push the current counts without waiting for a state change.
     */
    public void notifySaveHandlerListener() {
        if (saveHandlerListener != null) {
            saveHandlerListener.loadingStateChange(saveArticleList.size(), deleteArticleList.size());
        }
    }

    private void updateCurrentLoadingState() {
        boolean loadingState = getCurrentLoadingState();
        if (loadingState != this.loadingState) {
            this.loadingState = loadingState;
            notifySaveHandlerListener();
        }
    }

    private boolean getCurrentLoadingState() {
        return list != null || saveArticleList.size() != 0 || deleteArticleList.size() != 0;
    }
}
