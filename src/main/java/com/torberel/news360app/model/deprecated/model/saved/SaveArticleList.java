/*
 * Builds a POST of article marks for one sync type. initHttpBody turns the groups into the JSON
 * body once, in the constructor, and getUrl adds the lowercased type name as the last path
 * segment. Share details are included only for groups that carry an app name.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {v3}/{uid}/saved/{saved|liked|shared}: tells the server about marks made on this device,
 * body {"Articles":[{"Id"[, "AppName", "Time"]}]} (the app and time only for shares).
 */
public class SaveArticleList extends AsyncServerCommand {

    private static final long serialVersionUID = 4378521930614178312L;

    private static final String SAVE_ARTICLE_LIST_URL = "%s/%s/saved/%s";

    private final ArticleStorage.SyncType syncType;

    /**
     * The groups' own types are not checked; every group is sent under this command's syncType.
     */
    public SaveArticleList(List<SavedArticleGroup> groups, ArticleStorage.SyncType syncType) {
        this.syncType = syncType;

        setRequestMethod(POST);
        setContentType("application/json");
        setCharset("UTF-8");
        // The body is built here, so groups changed after construction are not picked up.
        setHttpBody(initHttpBody(groups));
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, SAVE_ARTICLE_LIST_URL, GlobalDefs.getV3Server(), getUID(context),
                syncType.name().toLowerCase(Locale.US));
    }

    /**
     * An empty list gives {"Articles":[]}.
     */
    private static String initHttpBody(List<SavedArticleGroup> groups) {
        try {
            JSONArray articles = new JSONArray();
            for (SavedArticleGroup group : groups) {
                JSONObject article = new JSONObject().put("Id", group.getId());
                // The app name and time are added only when an app name is set; for example,
                // {"Id":5,"AppName":"x","Time":"1700"}. Otherwise the entry is just {"Id":5}.
                if (group.getSharedAppName() != null) {
                    article.put("AppName", group.getSharedAppName());
                    // Time is put in as the stored string, not as a number.
                    article.put("Time", group.getSharedTime());
                }
                articles.put(article);
            }
            return new JSONObject().put("Articles", articles).toString();
        } catch (JSONException e) {
            // Rethrown unchecked, so a body that cannot be built makes the constructor fail.
            throw new RuntimeException(e);
        }
    }
}
