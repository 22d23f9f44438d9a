package com.torberel.news360app.model.deprecated.app;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.model.saved.SavedList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.tools.thread.ThreadManager;

/**
 * Applies the server's saved list to this device in the background: every mark the device does
 * not have yet is stored as known to the server (a saved article is downloaded for reading
 * offline). The listener hears on the main thread when it is done, unless the task was cancelled.
 */
public class ProcessSavedListTask {

    public interface ProcessSavedListTaskListener {
        void savedListProcessed(ProcessSavedListTask task);
    }

    private volatile ProcessSavedListTaskListener listener;
    private volatile boolean cancelled;

    public void setListener(ProcessSavedListTaskListener listener) {
        this.listener = listener;
    }

    public void execute(final SavedList list) {
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                AppStorage storage = AppStorage.getInstance(GApp.instance);
                for (SavedList.Item item : list.getItems()) {
                    if (cancelled) {
                        return;
                    }
                    if (!storage.isArticleSaved(item.id, item.syncType)) {
                        AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(item.id);
                        metadata.trackingCode = item.trackingCode;
                        storage.saveArticle(ProcessSavedListTask.this, metadata, true, item.syncType, item.time);
                    }
                }
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ProcessSavedListTaskListener currentListener = listener;
                        if (!cancelled && currentListener != null) {
                            currentListener.savedListProcessed(ProcessSavedListTask.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops before the next mark; marks already handed to the storage are still stored.
     */
    public void cancel() {
        cancelled = true;
    }
}
