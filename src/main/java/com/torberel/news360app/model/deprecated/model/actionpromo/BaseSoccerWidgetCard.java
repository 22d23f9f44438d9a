/*
 * Base for promo cards that show soccer matches parsed from a "matches" JSON array. bindFromJson
 * clears the list, gets a helper from createHelper and turns each array entry into a match through
 * parseSoccerMatch, so subclasses can change parsing by overriding these two hooks. Matches are
 * not written to a Parcel, so a card rebuilt from one starts with an empty list.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.util.Log;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSoccerWidgetCard extends ActionPromoCard {

    private List<SoccerMatch> matches = new ArrayList<>();

    protected BaseSoccerWidgetCard(ActionPromoType actionPromoType) {
        super(actionPromoType);
    }

    protected BaseSoccerWidgetCard(Parcel in) {
        super(in);
    }

    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches;
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public void bindFromJson(JSONObject object) {
        super.bindFromJson(object);

        try {

            // Clearing first makes a repeated bind replace the matches rather than append to them;
            // it also empties any list installed earlier through setMatches.
            matches.clear();

            V5ParseHelper helper = createHelper();

            JSONArray jsonArray = helper.array(object, "matches", true);
            // A missing array leaves the list empty, and whether that is an error is left to the
            // helper's error flag below.
            if (jsonArray != null) {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SoccerMatch match = parseSoccerMatch(helper, jsonObject);

                    // Entries the parser returns as null are skipped, so one bad match does not
                    // fail the whole card.
                    if (match != null) {
                        matches.add(match);
                    }

                }
            }

            //Validate
            if (helper.hasError()) {
                throw new JSONException("Invalid object");
            }

        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());

            // Callers see only the unchecked InvalidServerObjectError, never the JSONException.
            throw new InvalidServerObjectError(e);
        }

    }

    /**
     * Hook that lets a subclass supply its own helper for the whole bind.
     */
    protected V5ParseHelper createHelper() {
        return new V5ParseHelper();
    }

    /**
     * Hook for per-match parsing; the same helper instance is passed for every entry, so its error
     * state builds up across the array.
     */
    protected SoccerMatch parseSoccerMatch(V5ParseHelper helper, JSONObject jsonObject) {
        return helper.tryParseWidgetSoccerMatch(jsonObject);
    }


}
