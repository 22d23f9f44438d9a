/*
 * A SoccerMatchesCommand is made only through Builder, which writes query fields straight into one
 * private instance and hands that same instance out from build. Calling build twice returns the
 * same object, so setters used after build change the command already handed out. url formats the
 * parameters that are always sent and appends leagues, teams, since and until only when they are
 * non-null, each URL-encoded. processJSON then collects the matches from items.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;
import android.text.TextUtils;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of matches: "<server>/v5/soccer/matches?user_id=<uid>&following=<bool>&dates=<n>
 * &sort=asc|desc[&leagues=<ids>][&teams=<ids>][&since=<iso>][&until=<iso>]", answered with
 * {items:[match]}. A page holds the matches of up to "dates" match days; ids are comma-separated.
 */
public class SoccerMatchesCommand extends JSONV5Command {

    /**
     * following, dates and sort always go into the query. If the builder never sets them,
     * following is false and dates is 0.
     */
    private boolean following;
    private List<String> leagues;
    private List<String> teams;
    private int dates;
    private Date since;
    private Date until;
    private String sort;

    private List<SoccerMatch> result = new ArrayList<>();

    private SoccerMatchesCommand() {
    }

    public List<SoccerMatch> getResult() {
        return result;
    }

    @Override
    public String url(Context context) {
        // E.g. following true, dates 3 and sort "asc" give
        // ...?user_id=<uid>&following=true&dates=3&sort=asc.
        StringBuilder url = new StringBuilder(String.format(Locale.US, "%s/v5/soccer/matches?user_id=%s&following=%b&dates=%d&sort=%s",
                getServer(), getUser(context), following, dates, sort));
        if (leagues != null) {
            // Ids are joined with commas before encoding, so ["1","2"] becomes leagues=1%2C2. An
            // empty list still appends the key with an empty value.
            url.append("&leagues=").append(URLEncoder.encode(TextUtils.join(",", leagues)));
        }
        if (teams != null) {
            url.append("&teams=").append(URLEncoder.encode(TextUtils.join(",", teams)));
        }
        if (since != null) {
            url.append("&since=").append(URLEncoder.encode(formatDate(since)));
        }
        if (until != null) {
            url.append("&until=").append(URLEncoder.encode(formatDate(until)));
        }
        return url.toString();
    }

    /**
     * Prints the instant as its UTC wall time followed by a literal Z, without milliseconds; url
     * then percent-encodes the colons. A new SimpleDateFormat is made for each call because that
     * class is not thread-safe and must not be shared across threads.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Override
    public String getStatisticsAction() {
        return "soccer matches";
    }

    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        // items is read with the flag true. A null from soccerMatch, e.g. for a non-object entry,
        // is skipped. Matches already added stay in result even when the parser reports an error.
        JSONArray items = parser.array(json, "items", true);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                SoccerMatch match = parser.soccerMatch(items.optJSONObject(i));
                if (match != null) {
                    result.add(match);
                }
            }
        }
        return !parser.hasError();
    }

    public static class Builder {

        /**
         * The single command this builder configures. Each builder method writes one of its
         * private fields, which the nested class is allowed to access, and returns the builder for
         * chaining.
         */
        private SoccerMatchesCommand command = new SoccerMatchesCommand();

        public Builder following(boolean following) {
            command.following = following;
            return this;
        }

        public Builder leagues(List<String> leagues) {
            command.leagues = leagues;
            return this;
        }

        public Builder teams(List<String> teams) {
            command.teams = teams;
            return this;
        }

        public Builder dates(int dates) {
            command.dates = dates;
            return this;
        }

        public Builder since(Date since) {
            command.since = since;
            return this;
        }

        public Builder until(Date until) {
            command.until = until;
            return this;
        }

        public Builder sort(String sort) {
            command.sort = sort;
            return this;
        }

        public SoccerMatchesCommand build() {
            return command;
        }
    }
}
