/*
 * Loads the next page of themes for one recommendation group that has already been fetched. The
 * URL is built from the intro or explore type, the group id, the theme offset and the page size.
 * Parsing updates the shared group object in place, raising its loaded-page count and replacing
 * its total, and adds the page's themes to result.
 */
package com.torberel.news360app.model.command.json.Recommendation;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.RecommendationGroup;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class RecommendationPageCommand extends JSONV4Command {

    private RecommendationType type;
    /**
     * Shared with the caller; processGetJSON changes this object directly.
     */
    private RecommendationGroup group;
    private int themeOffset;
    private int themeCount;

    private ArrayList<Theme> result;

    public RecommendationPageCommand(RecommendationType type,
                                     RecommendationGroup group,
                                     int themeOffset, int themeCount) {
        super();

        this.result = new ArrayList<Theme>();

        this.type = type;
        this.group = group;
        this.themeOffset = themeOffset;
        this.themeCount = themeCount;
    }

    protected RecommendationType getType() {
        return type;
    }

    protected void setType(RecommendationType type) {
        this.type = type;
    }

    protected RecommendationGroup getGroup() {
        return group;
    }

    protected void setGroup(RecommendationGroup group) {
        this.group = group;
    }

    protected int getThemeOffset() {
        return themeOffset;
    }

    protected void setThemeOffset(int themeOffset) {
        this.themeOffset = themeOffset;
    }

    protected int getThemeCount() {
        return themeCount;
    }

    protected void setThemeCount(int themeCount) {
        this.themeCount = themeCount;
    }

    public ArrayList<Theme> getResult() {
        return result;
    }

    protected void setResult(ArrayList<Theme> result) {
        this.result = result;
    }

    @Override
    public String url() {
        String type = stringType(getType());

        // For example, INTRO with group 7, offset 10 and count 10 gives
        // "<server>/v4/recommendations/intro/tags/7/10/10/".
        return String.format(Locale.US, "%s/v4/recommendations/%s/tags/%d/%d/%d/",
                getServer(), type, getGroup().getId(), getThemeOffset(), getThemeCount());
    }

    @Override
    public float getCacheInterval() {
        return 30 * 60;
    }

    /**
     * Only EXPLORE yields "explore"; any other value, null included, yields "intro".
     */
    String stringType(RecommendationType type) {
        String result = "intro";

        if (getType() == RecommendationType.EXPLORE) {
            result = "explore";
        }

        return result;
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V4ParseHelper helper = new V4ParseHelper();

        // Raised before any field is parsed, so it goes up even when the helper then reports an
        // error; a group loaded with one page goes to two after its first extra page.
        getGroup().setLoadedPages(getGroup().getLoadedPages() + 1);

        // Overwrites the group's total with the value from this page.
        getGroup().setTotalCount(helper.integer(json, "totalCount", true));

        // The cast requires helper.themes to return an ArrayList; any other List type throws
        // ClassCastException.
        ArrayList<Theme> themes = (ArrayList<Theme>) helper.themes(json, "tags", true);

        result.addAll(themes);

        return !helper.hasError();
    }

    @Override
    public String getStatisticsAction() {
        return "recommendations pages";
    }
}
