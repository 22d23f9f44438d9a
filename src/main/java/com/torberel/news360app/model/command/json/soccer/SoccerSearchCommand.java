/*
 * Requests one page of search results, using the query, offset and limit the caller supplies. Each
 * items element becomes a soccer entity through V5ParseHelper, and total gives the count across
 * all pages. The offset is exposed so a caller can tell which page a finished command answered.
 * For example, offset 20, limit 20 and total 45 means this page covers results 20 to 39, and five
 * more lie beyond it.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of leagues and teams matching a query:
 * "<server>/v5/soccer/search?query=<q>&offset=<n>&limit=<n>&user_id=<uid>", answered with
 * {items:[league or team], total}.
 */
public class SoccerSearchCommand extends JSONV5Command {

    private String query;
    private int offset;
    private int limit;

    /**
     * Stays 0 until processJSON reads the total field.
     */
    private int totalCount;
    private List<SoccerEntity> result = new ArrayList<>();

    public SoccerSearchCommand(String query, int offset, int limit) {
        this.query = query;
        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<SoccerEntity> getResult() {
        return result;
    }

    @Override
    public String url(Context context) {
        // The query is URL-encoded so that spaces or an ampersand in it cannot split the query
        // string; "real madrid" becomes real+madrid. Offset and limit are formatted with
        // Locale.US.
        return String.format(Locale.US, "%s/v5/soccer/search?query=%s&offset=%d&limit=%d&user_id=%s", getServer(), URLEncoder.encode(query), offset, limit, getUser(context));
    }

    @Override
    public String getStatisticsAction() {
        return "soccer search";
    }

    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        JSONArray items = parser.array(json, "items", true);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                SoccerEntity entity = parser.soccerEntity(items.optJSONObject(i));
                if (entity != null) {
                    result.add(entity);
                }
            }
        }
        // Read after the items, so entities already collected stay in result whatever happens to
        // this lookup.
        totalCount = parser.integer(json, "total", false);
        // An error recorded for either lookup makes the command fail, though entities parsed
        // before it remain in result.
        return !parser.hasError();
    }
}
