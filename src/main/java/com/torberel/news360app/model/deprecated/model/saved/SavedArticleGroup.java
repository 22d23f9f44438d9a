package com.torberel.news360app.model.deprecated.model.saved;

import com.torberel.news360app.model.deprecated.storage.ArticleStorage;

/**
 * One mark (saved, liked or shared) of one article, as it is sent to the server. A share also
 * names the app the article went to and when.
 */
public class SavedArticleGroup {

    private final long id;
    private final ArticleStorage.SyncType syncType;
    private String sharedAppName;
    private String sharedTime;

    public SavedArticleGroup(ArticleStorage.SyncStorageEntity entity) {
        this.id = entity.id;
        this.syncType = entity.syncType;
    }

    public long getId() {
        return id;
    }

    public boolean isSaved() {
        return syncType == ArticleStorage.SyncType.Saved;
    }

    public boolean isLiked() {
        return syncType == ArticleStorage.SyncType.Liked;
    }

    public boolean isShared() {
        return syncType == ArticleStorage.SyncType.Shared;
    }

    /**
     * appName is the app the article was shared to; time is when, in ms as text.
     */
    public void setSharedAppData(String appName, String time) {
        this.sharedAppName = appName;
        this.sharedTime = time;
    }

    public String getSharedAppName() {
        return sharedAppName;
    }

    public String getSharedTime() {
        return sharedTime;
    }
}
