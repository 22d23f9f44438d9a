/*
 * Builds and sends a POST request for personalized tag recommendations, then parses the reply into
 * a list of themes and a per-theme attribute map. The request body is a JSON object holding the
 * primary theme id, the tracking codes of the displayed, selected and liked themes, and a query
 * type string. The reply is cached for 30 minutes, keyed by an MD5 of the URL plus the body, so
 * the same inputs reuse one cached answer. On response, processPostJSON fills result first and
 * then attributes, which is built from result, so the two steps must stay in that order.
 */
package com.torberel.news360app.model.command.json.Recommendation;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.attributes.RecommendationThemeAttributes;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;
import com.torberel.news360app.model.holder.PersonalizedRecommendationHolder;
import com.torberel.news360app.tools.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizedRecommendationCommand extends JSONV4Command {

    /**
     * Request inputs; the full constructor sets them all, while the no-arg constructor leaves them
     * null and count at zero.
     */
    private PersonalizedRecommendationHolder.Type type;
    private Theme primaryTheme;
    private List<Theme> displayed;
    private List<Theme> selected;
    private List<Theme> liked;
    private int count;

    /**
     * Outputs, set only by processPostJSON; both stay null until a response has been parsed.
     */
    private List<Theme> result;
    private Map<Theme, RecommendationThemeAttributes> attributes;

    public PersonalizedRecommendationCommand() {}

    public PersonalizedRecommendationCommand(PersonalizedRecommendationHolder.Type type, Theme primaryTheme,
                                             List<Theme> displayed, List<Theme> selected, List<Theme> liked, int count) {
        this.type = type;
        this.primaryTheme = primaryTheme;
        this.displayed = displayed;
        this.selected = selected;
        this.liked = liked;
        this.count = count;
    }

    @Override
    public String postUrl() {
        // Locale.US keeps the count in ASCII digits; for example, count 12 gives
        // "<server>/v4/recommendations/tags/12".
        return String.format(Locale.US, "%s/v4/recommendations/tags/%d", getServer(), getCount());
    }

    @Override
    public boolean isPostCache() {
        // Because POST replies are cached, the cache key below has to include the body as well as
        // the URL.
        return true;
    }

    @Override
    public String getCacheIdentifier(Context context) {
        // Hashing the body with the URL gives requests to the same URL with different theme lists
        // separate cache entries; the body is rebuilt from the fields on every call.
        return StringUtil.md5(postUrl() + postData());
    }

    @Override
    public float getCacheInterval() {
        // Evaluates to 1800.
        return 30 * 60;
    }

    @Override
    public String postData() {
        JSONObject json = new JSONObject();

        return postData(json);
    }

    /**
     * Subclasses can pass in a JSONObject that already holds extra keys. If one add step throws,
     * the later steps are skipped, but keys already added stay and that partial JSON is still
     * returned.
     */
    protected String postData(JSONObject json) {
        try {
            addPrimaryToJson(json);
            addDisplayedToJson(json);
            addSelectedToJson(json);
            addLikedToJson(json);
            addTypeToJson(json);
        } catch (Exception errexc) {
            errexc.printStackTrace();
        }

        return json.toString();
    }

    /**
     * PrimaryTag is left out when there is no primary theme, whereas the three tag arrays are
     * always written, even when empty.
     */
    protected void addPrimaryToJson(JSONObject jsonObject) throws Exception {
        if (getPrimaryTheme() != null) {
            jsonObject.put("PrimaryTag", getPrimaryTheme().getId());
        }
    }

    protected void addDisplayedToJson(JSONObject jsonObject) throws Exception {
        jsonObject.put("DisplayedTags", getTrackingCodesFromThemes(getDisplayed()));
    }

    protected void addSelectedToJson(JSONObject jsonObject) throws Exception {
        jsonObject.put("SelectedTags", getTrackingCodesFromThemes(getSelected()));
    }

    protected void addLikedToJson(JSONObject jsonObject) throws Exception {
        jsonObject.put("LikedTags", getTrackingCodesFromThemes(getLiked()));
    }

    protected void addTypeToJson(JSONObject jsonObject) throws Exception {
        jsonObject.put("QueryType", typeString(type));
    }

    /**
     * A null list yields an empty array, and themes with a null tracking code are skipped, so
     * three themes with one missing code give two entries.
     */
    protected JSONArray getTrackingCodesFromThemes(List<Theme> themes) {
        JSONArray array = new JSONArray();

        if (themes != null) {
            for (Theme theme : themes) {
                if (theme.getTrackingCode() != null) {
                    array.put(theme.getTrackingCode());
                }
            }
        }

        return array;
    }

    /**
     * EXPLORE maps to "explore" and AP to "ap"; every other constant falls through to "intro".
     */
    String typeString(PersonalizedRecommendationHolder.Type type) {
        String result;

        switch (type) {
            case EXPLORE: {
                result = "explore";
                break;
            }

            case AP: {
                result = "ap";
                break;
            }

            default: {
                result = "intro";
                break;
            }
        }

        return result;
    }

    @Override
    public boolean processPostJSON(JSONObject json) {
        V4ParseHelper parseHelper = createParseHelper();

        // Must run before parseAttributes, which loops over result.
        parseThemes(json, parseHelper);
        parseAttributes(json, parseHelper);

        // Gives true only when the helper recorded no error in either parse step.
        return !parseHelper.hasError();
    }

    private void parseThemes(JSONObject json, V4ParseHelper parseHelper) {
        result = parseHelper.themes(json, "tags", true);
    }

    private void parseAttributes(JSONObject json, V4ParseHelper parseHelper) {
        // Reads the same tags array again as raw entries, to pick up each tag's social network
        // name keyed by its id.
        JSONArray attributeEntries = parseHelper.array(json, "tags", false);
        Map<Long, RecommendationThemeAttributes> parsedAttributes = new HashMap<>();
        if (attributeEntries != null) {
            for (int i = 0; i < attributeEntries.length(); i++) {
                JSONObject entry = attributeEntries.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (entry != null) {
                    long identifier = parseHelper.longValue(entry, "id", true);
                    String networkString = parseHelper.string(entry, "socialNetworkName", false);
                    PersonalizedRecommendationHolder.Network attributeNetwork = getNetwork(networkString);
                    RecommendationThemeAttributes attributes = new RecommendationThemeAttributes(attributeNetwork);

                    // If two entries share an id, the later one replaces the earlier.
                    parsedAttributes.put(identifier, attributes);
                }
            }
        }

        // A new map is built on each parse; a theme whose id had no entry gets a null value.
        attributes = new HashMap<>();
        for (Theme theme : result) {
            attributes.put(theme, parsedAttributes.get(theme.getId()));
        }
    }

    /**
     * Matches exact lowercase names only, so null, "Facebook" or any unknown name gives None.
     */
    PersonalizedRecommendationHolder.Network getNetwork(String networkString) {
        PersonalizedRecommendationHolder.Network type = PersonalizedRecommendationHolder.Network.None;

        if (networkString != null) {
            switch (networkString) {
                case "facebook":
                    type = PersonalizedRecommendationHolder.Network.Facebook;
                    break;

                case "google":
                    type = PersonalizedRecommendationHolder.Network.Google;
                    break;

                case "twitter":
                    type = PersonalizedRecommendationHolder.Network.Twitter;
                    break;

                case "evernote":
                    type = PersonalizedRecommendationHolder.Network.Evernote;
                    break;

                default:
                    type = PersonalizedRecommendationHolder.Network.None;
                    break;
            }
        }

        return type;
    }

    /**
     * Overridable factory, so a subclass can supply its own parse helper.
     */
    protected V4ParseHelper createParseHelper() {
        return new V4ParseHelper();
    }

    public PersonalizedRecommendationHolder.Type getType() {
        return type;
    }

    public Theme getPrimaryTheme() {
        return primaryTheme;
    }

    public List<Theme> getDisplayed() {
        return displayed;
    }

    public List<Theme> getSelected() {
        return selected;
    }

    public List<Theme> getLiked() {
        return liked;
    }

    public int getCount() {
        return count;
    }

    public List<Theme> getResult() {
        return result;
    }

    public Map<Theme, RecommendationThemeAttributes> getAttributes() {
        return attributes;
    }
}
