/*
 * Fetches the user's saved list from the v3 server and parses it into Items. loadFromJSON replaces
 * the list on every load, and it drops entries whose type is not a known SyncType or whose id is
 * 0. syncType matches type names against the enum case-insensitively.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET {v3}/{uid}/saved: every mark the server keeps for the user,
 * {"GetSavedListResult":{"Articles":[{"Id", "Type": saved|liked|shared, "Time", "TrackingCode"}]}}.
 * A list loaded in the background asks for Wi-Fi only and reports no errors to the user.
 */
public class SavedList extends LoadableModelObjectBase {

    private static final long serialVersionUID = -2530262145013657216L;

    private static final String SAVED_LIST_URL = "%s/%s/saved";
    private static final String SAVED_LIST_RESULT = "GetSavedListResult";

    /**
     * One mark of the server's list.
     */
    public static class Item {
        public final long id;
        public final ArticleStorage.SyncType syncType;
        public final long time;
        public final String trackingCode;

        Item(long id, ArticleStorage.SyncType syncType, long time, String trackingCode) {
            this.id = id;
            this.syncType = syncType;
            this.time = time;
            this.trackingCode = trackingCode;
        }
    }

    /**
     * Only exposed through isOnlyWifi; nothing else in this class reads it.
     */
    private final boolean onlyWifi;
    private final List<Item> items = new ArrayList<Item>();

    public SavedList(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        setDisplacingCache(true);
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    /**
     * Returns the live list, which the next loadFromJSON clears and refills.
     */
    public List<Item> getItems() {
        return items;
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, SAVED_LIST_URL, GlobalDefs.getV3Server(), getUID(context));
    }

    /**
     * Entries of an unknown type or without an id are skipped.
     */
    @Override
    public void loadFromJSON(JSONObject json) {
        // Cleared first, so a reload replaces the old items instead of adding to them, and a
        // malformed response leaves the list empty.
        items.clear();
        JSONObject result = json.optJSONObject(SAVED_LIST_RESULT);
        // A missing result object or a missing "Articles" array ends the load with no items.
        JSONArray articles = result != null ? result.optJSONArray("Articles") : null;
        if (articles == null) {
            return;
        }
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.optJSONObject(i);
            // A non-object entry gets a null type and is skipped.
            ArticleStorage.SyncType syncType = article != null ? syncType(article.optString("Type")) : null;
            // optLong gives 0 for a missing or non-numeric id, and 0 is treated as no id.
            long id = article != null ? article.optLong("Id") : 0;
            if (syncType != null && id != 0) {
                // A missing "Time" becomes 0, and a missing "TrackingCode" stays null.
                items.add(new Item(id, syncType, article.optLong("Time"), article.optString("TrackingCode", null)));
            }
        }
    }

    /**
     * Compares ignoring case, so "liked" gives Liked. The empty string that optString returns for
     * a missing "Type", or any unknown name, gives null.
     */
    private static ArticleStorage.SyncType syncType(String name) {
        for (ArticleStorage.SyncType type : ArticleStorage.SyncType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
