/*
 * A server command that posts one or more promo card impressions as JSON to the v3 impressions
 * endpoint for the current user. Six synchronized lists hold the impressions in step, one index
 * per impression, so every list must keep the same length. Each constructor fills the lists and
 * builds the body at once, and addDataFrom appends another command's entries and rebuilds it,
 * which lets the holder merge stored and new impressions into one request.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionPromoImpressions extends AsyncServerCommand {

    private static final String ACTION_PROMO_IMPRESSION_URL = "%s/%s/impressions";

    public static final int ACTION_ID_SHOW = 0;
    public static final int ACTION_ID_CLICK = 1;
    public static final int ACTION_ID_HIDE = 2;
    public static final int ACTION_ID_OPEN = 3;

    private static final long serialVersionUID = -3322287262419246538L;

    /**
     * Parallel lists: entry i of each describes impression i, and initHttpBody walks them by the
     * size of trackingCodes.
     */
    private List<ActionPromoCard.ActionPromoType> actionPromoTypes = Collections.synchronizedList(new ArrayList<>());
    private List<String> trackingCodes = Collections.synchronizedList(new ArrayList<>());
    private List<Integer> actionIds = Collections.synchronizedList(new ArrayList<>());
    private List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    private List<Integer> counts = Collections.synchronizedList(new ArrayList<>());
    private List<String> extraAttributes = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a one-impression command; a negative actionId or count and a null or empty token or
     * extra attribute are each left out of the attribute string.
     */
    public ActionPromoImpressions(ActionPromoCard.ActionPromoType actionPromoType, String trackingCode, Integer actionId, String token, Integer count, String extraAttribute) {

        actionPromoTypes.add(actionPromoType);
        trackingCodes.add(trackingCode);
        actionIds.add(actionId);
        tokens.add(token);
        counts.add(count);
        extraAttributes.add(extraAttribute);

        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        // The body is fixed here, so later changes to the lists must go through addDataFrom, which
        // rebuilds it.
        setHttpBody(initHttpBody());
    }

    public ActionPromoImpressions(ActionPromoCard.ActionPromoType actionPromoType, String trackingCode, Integer actionId, String token, Integer count) {
        this(actionPromoType, trackingCode, actionId, token, count, null);
    }

    /**
     * Copies the given lists in order; they must all be the same length, or initHttpBody fails on
     * a missing index.
     */
    public ActionPromoImpressions(List<ActionPromoCard.ActionPromoType> actionPromoTypes,
                                  List<String> trackingCodes,
                                  List<Integer> actionIds,
                                  List<String> tokens,
                                  List<Integer> counts,
                                  List<String> extraAttributes) {

        this.actionPromoTypes.addAll(actionPromoTypes);
        this.trackingCodes.addAll(trackingCodes);
        this.actionIds.addAll(actionIds);
        this.tokens.addAll(tokens);
        this.counts.addAll(counts);
        this.extraAttributes.addAll(extraAttributes);

        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        setHttpBody(initHttpBody());
    }

    @Override
    public String getUrl(Context context) {
        // Yields the v3 server, then the user id, then impressions, separated by slashes.
        return String.format(Locale.US, ACTION_PROMO_IMPRESSION_URL, GlobalDefs.getV3Server(), getUID(context));
    }

    /**
     * Builds an object whose impressions member holds a Codes array of tracking codes and an
     * Attributes array with one string per code at the same index.
     */
    protected String initHttpBody() {
        try {
            JSONObject body = new JSONObject();

            JSONObject impressions = new JSONObject();

            JSONArray codes = new JSONArray(trackingCodes);
            impressions.put("Codes", codes);

            List<String> attributes = new ArrayList<>();

            // Each attribute string joins the present parts with semicolons in a fixed order:
            // action id, tokens, count, extra attribute. For example action 0, tokens a,b, count
            // -1 and a null extra give Ac:0;Tokens:a,b, while action -1, no token and count 3 give
            // Count:3.
            for (int i = 0; i < trackingCodes.size(); i++) {
                StringBuilder extraAttributes = new StringBuilder();

                if (actionIds.get(i) >= 0) {
                    extraAttributes.append("Ac:" + String.valueOf(actionIds.get(i)));
                }

                if (!StringUtil.isNullOrEmpty(tokens.get(i))) {
                    if (extraAttributes.length() > 0) {
                        extraAttributes.append(";");
                    }

                    extraAttributes.append("Tokens:" + tokens.get(i));
                }

                if (counts.get(i) >= 0) {
                    if (extraAttributes.length() > 0) {
                        extraAttributes.append(";");
                    }

                    extraAttributes.append("Count:" + String.valueOf(counts.get(i)));
                }

                // The null check covers an extraAttributes list left null by Java deserialization,
                // which skips field initializers.
                if (this.extraAttributes != null && !StringUtil.isNullOrEmpty(this.extraAttributes.get(i))) {
                    if (extraAttributes.length() > 0) {
                        extraAttributes.append(";");
                    }

                    extraAttributes.append(this.extraAttributes.get(i));
                }

                attributes.add(extraAttributes.toString());
            }

            impressions.put("Attributes", new JSONArray(attributes));

            body.put("impressions", impressions);

            return body.toString();

        } catch (Exception ex) {
            return "";
        }
    }

    public boolean contains(ActionPromoCard.ActionPromoType actionPromoType) {
        return actionPromoTypes.contains(actionPromoType);
    }

    /**
     * Enum names of every impression held; duplicates collapse. The holder saves this set so
     * getValidatedCards hides these cards while their impressions wait on disk.
     */
    public Set<String> getActionPromoNames() {
        Set<String> names = new HashSet<>();

        for (ActionPromoCard.ActionPromoType actionPromoType : actionPromoTypes) {
            names.add(actionPromoType.name());
        }

        return names;
    }

    /**
     * Appends the other command's entries after this one's, keeping the lists in step; without the
     * rebuild below the merged entries would not be sent.
     */
    public void addDataFrom(ActionPromoImpressions actionPromoImpressions) {
        actionPromoTypes.addAll(actionPromoImpressions.actionPromoTypes);
        trackingCodes.addAll(actionPromoImpressions.trackingCodes);
        actionIds.addAll(actionPromoImpressions.actionIds);
        tokens.addAll(actionPromoImpressions.tokens);
        counts.addAll(actionPromoImpressions.counts);
        getExtraAttributes().addAll(actionPromoImpressions.getExtraAttributes());

        setHttpBody(initHttpBody());
    }

    /**
     * Recreates the list when it is null so addDataFrom can append to it.
     */
    private List<String> getExtraAttributes() {
        if (extraAttributes == null) {
            extraAttributes = Collections.synchronizedList(new ArrayList<>());
        }

        return extraAttributes;
    }
}
