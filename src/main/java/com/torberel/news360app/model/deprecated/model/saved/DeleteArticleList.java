/*
 * Builds a POST that lists article ids under one mark type. The JSON body is fixed in the
 * constructor from the id list, and the URL picks its last path segment from the sync type when
 * the request is sent.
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
 * POST {v3}/{uid}/saved/{saved|liked|shared}/delete with {"Ids":[...]}: tells the server about
 * marks removed on this device.
 */
public class DeleteArticleList extends AsyncServerCommand {

    private static final long serialVersionUID = -6012442811507284455L;

    private static final String DELETE_ARTICLE_LIST_URL = "%s/%s/saved/%s/delete";

    /**
     * Chooses the path segment in getUrl; every id in the body is sent under this one type.
     */
    private final ArticleStorage.SyncType syncType;

    public DeleteArticleList(List<Long> ids, ArticleStorage.SyncType syncType) {
        this.syncType = syncType;

        setRequestMethod(POST);
        setContentType("application/json");
        setCharset("UTF-8");
        try {
            // new JSONArray(ids) copies the list's values, so ids [3, 8] give {"Ids":[3,8]}.
            setHttpBody(new JSONObject().put("Ids", new JSONArray(ids)).toString());
        } catch (JSONException e) {
            // Rethrown unchecked, so a body that cannot be built makes the constructor fail
            // instead of sending an empty request.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getUrl(Context context) {
        // The enum name is lowercased with Locale.US; for example, Liked becomes
        // ".../saved/liked/delete".
        return String.format(Locale.US, DELETE_ARTICLE_LIST_URL, GlobalDefs.getV3Server(), getUID(context),
                syncType.name().toLowerCase(Locale.US));
    }
}
