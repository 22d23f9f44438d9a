/*
 * Fetches one page of recommendation groups with a GET request and parses the reply into
 * RecommendationGroup objects. The URL carries the intro or explore type, the group offset, the
 * number of groups, and the number of themes per group. processGetJSON stores the server's total
 * group count, then builds one group per entry of the groups array from its id, name, item total
 * and tags. Each group starts with one page loaded, and RecommendationPageCommand raises that
 * count as it fetches further theme pages.
 */
package com.torberel.news360app.model.command.json.Recommendation;

import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.RecommendationGroup;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationCommand extends JSONV4Command {

    private RecommendationType type;
    private int groupOffset;
    private int groupCount;
    private int themeCount;

    /**
     * Filled by processGetJSON; result starts empty and is only appended to, so parsing twice with
     * one instance adds groups to those already there.
     */
    private int totalCount;
    private ArrayList<RecommendationGroup> result;

    public RecommendationCommand(RecommendationType type,
                                 int groupOffset, int groupCount, int themeCount) {
        super();

        setType(type);
        setGroupOffset(groupOffset);
        setGroupCount(groupCount);
        setThemeCount(themeCount);

        result = new ArrayList<RecommendationGroup>();
        totalCount = 0;
    }

    private RecommendationType getType() {
        return type;
    }

    private void setType(RecommendationType type) {
        this.type = type;
    }

    private int getGroupOffset() {
        return groupOffset;
    }

    private void setGroupOffset(int groupOffset) {
        this.groupOffset = groupOffset;
    }

    private int getGroupCount() {
        return groupCount;
    }

    private void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    private int getThemeCount() {
        return themeCount;
    }

    private void setThemeCount(int themeCount) {
        this.themeCount = themeCount;
    }

    public ArrayList<RecommendationGroup> getResult() {
        return result;
    }

    private void setResult(ArrayList<RecommendationGroup> result) {
        this.result = result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    private void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public float getCacheInterval() {
        return 30 * 60;
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V4ParseHelper helper = new V4ParseHelper();

        int totalCount = helper.integer(json, "totalCount", true);
        setTotalCount(totalCount);

        try {
            JSONArray groupsArray = helper.array(json, "groups", true);

            // A missing groups array counts as zero groups rather than failing here.
            int count = groupsArray != null ? groupsArray.length() : 0;
            for (int indx = 0; indx < count; indx++) {
                JSONObject groupDict = groupsArray.getJSONObject(indx);

                RecommendationGroup group = recommendationGroupFromJson(groupDict, helper);
                result.add(group);
            }
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }

        return !helper.hasError();
    }

    RecommendationGroup recommendationGroupFromJson(JSONObject json, V4ParseHelper helper) {
        RecommendationGroup group = new RecommendationGroup();

        int id = helper.integer(json, "id", true);
        group.setId(id);

        String name = helper.string(json, "name", true);
        group.setName(name);

        // The first page of themes arrives inside the group itself, so the page count starts at
        // one.
        group.setLoadedPages(1);

        // The items object holds this group's total theme count and its first tags.
        JSONObject itemsDict = helper.dictionary(json, "items", true);

        int totalCount = helper.integer(itemsDict, "totalCount", true);
        group.setTotalCount(totalCount);

        List<Theme> themes = helper.themes(itemsDict, "tags", true);
        // A null tags list leaves the group's theme list as it was.
        if (themes != null) {
            group.getThemes().addAll(themes);
        }

        return group;
    }

    @Override
    public String url() {
        String type = stringType(getType());

        // For example, EXPLORE with offset 0, 5 groups and 10 themes gives
        // "<server>/v4/recommendations/explore/groups/0/5/10/".
        return String.format(Locale.US, "%s/v4/recommendations/%s/groups/%d/%d/%d/",
                getServer(), type, getGroupOffset(), getGroupCount(), getThemeCount());
    }

    /**
     * Decides from the command's own type field; only EXPLORE yields "explore", and INTRO or null
     * yields "intro".
     */
    String stringType(RecommendationType type) {
        String result = "intro";

        if (getType() == RecommendationType.EXPLORE) {
            result = "explore";
        }

        return result;
    }

    @Override
    public String getStatisticsAction() {
        return "recommendations";
    }
}
