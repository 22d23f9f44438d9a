// Stand-in for the app's backend (tests and the start command): soccer leagues, teams with their
// squads, matches, standings, live comments, recommendations, search and the soccer feeds, computed
// from data/soccer.json. Match days are kept as days from today (UTC), so fixtures stay ahead and
// results behind; standings are counted from the finished matches. What a user follows are the
// soccer themes (a team's or league's "tag") on the user's profile home, added by profile sync.
// The Sports topic of catalog.json carries the soccer sport: it is the soccer home.
package stubserver;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class Soccer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static void routes(Router router) {
        router.get("/v5/soccer/leagues", Soccer::leagues)
                .get("/v5/soccer/leagues/{id}/teams", Soccer::leagueTeams)
                .get("/v5/soccer/matches", Soccer::matches)
                .get("/v5/soccer/recommendations", Soccer::recommendations)
                .get("/v5/soccer/search", Soccer::search)
                .get("/v5/soccer/details/{kind}", Soccer::details)
                .get("/v5/soccer/details/{kind}/{id}", Soccer::details)
                .get("/v5/feed/soccer/**", Soccer::feed);
    }

    private static Reply leagues(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> league : list("leagues")) items.add(league(league));
        return Reply.json(Map.of("items", items));
    }

    private static Reply leagueTeams(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        String leagueId = find("leagues", request.param("id")).get("id").toString();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> team : list("teams")) {
            if (leagueId.equals(team.get("league"))) items.add(team(team));
        }
        return Reply.json(Map.of("items", items));
    }

    /** following / leagues / teams filter (all that are given), the start from since (on) to until (before), sort, then the first "dates" match days. */
    private static Reply matches(Request request, State state) {
        User user = state.requireValidUser(request.requireQuery("user_id"));
        boolean following = Boolean.parseBoolean(request.query("following", "false"));
        Set<String> followed = following(user);
        List<String> leagues = ids(request.query("leagues"));
        List<String> teams = ids(request.query("teams"));
        OffsetDateTime since = date(request.query("since"));
        OffsetDateTime until = date(request.query("until"));
        String sort = request.query("sort", "asc");
        if (!sort.equals("asc") && !sort.equals("desc")) throw new HttpError(400, "sort must be asc or desc: " + sort);
        long dates = request.queryLong("dates", 0);

        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> match : list("matches")) {
            OffsetDateTime start = start(match);
            if (following && !follows(followed, match)) continue;
            if (leagues != null && !leagues.contains(match.get("league"))) continue;
            if (teams != null && !teams.contains(match.get("home")) && !teams.contains(match.get("away"))) continue;
            if (since != null && start.isBefore(since)) continue;
            if (until != null && !start.isBefore(until)) continue;
            found.add(match);
        }
        sort(found, sort.equals("desc"));
        Set<LocalDate> days = new LinkedHashSet<>();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> match : found) {
            days.add(start(match).toLocalDate());
            if (dates > 0 && days.size() > dates) break;
            items.add(match(match));
        }
        return Reply.json(Map.of("items", items));
    }

    private static Reply recommendations(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        List<Object> items = new ArrayList<>();
        for (Object id : (List<Object>) data().get("recommendations")) items.add(entity(id.toString()));
        return Reply.json(Map.of("items", items));
    }

    /** Leagues, then teams, whose name holds the query (any case), paged by offset and limit. */
    private static Reply search(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        String query = request.requireQuery("query").toLowerCase(Locale.ROOT);
        int offset = (int) request.queryLong("offset", 0);
        int limit = (int) request.queryLong("limit", 10);
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> league : list("leagues")) {
            if (name(league).contains(query)) found.add(league(league));
        }
        for (Map<String, Object> team : list("teams")) {
            if (name(team).contains(query)) found.add(team(team));
        }
        int from = Math.min(Math.max(0, offset), found.size());
        int to = Math.min(found.size(), from + Math.max(0, limit));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", found.subList(from, to));
        page.put("total", found.size());
        return Reply.json(page);
    }

    /** home (what is followed, or every league while nothing is), following, league/ID, team/ID, match/ID. */
    private static Reply details(Request request, State state) {
        User user = state.requireValidUser(request.requireQuery("user_id"));
        String kind = request.param("kind");
        String id = request.param("id");
        Map<String, Object> reply = new LinkedHashMap<>();
        Set<String> leagueIds = new LinkedHashSet<>();
        List<Map<String, Object>> matches = new ArrayList<>();
        switch (kind + (id == null ? "" : "/")) {
            case "home":
            case "following": {
                Set<String> followed = following(user);
                boolean all = kind.equals("home") && followed.isEmpty();
                for (Map<String, Object> match : list("matches")) {
                    if (all || follows(followed, match)) matches.add(match);
                }
                for (String each : followed) {
                    Map<String, Object> entity = entityData(each);
                    leagueIds.add(entity.containsKey("league") ? entity.get("league").toString() : each);
                }
                if (all) for (Map<String, Object> league : list("leagues")) leagueIds.add(league.get("id").toString());
                break;
            }
            case "league/": {
                Map<String, Object> league = find("leagues", id);
                reply.put("league", league(league));
                leagueIds.add(id);
                for (Map<String, Object> match : list("matches")) {
                    if (id.equals(match.get("league"))) matches.add(match);
                }
                break;
            }
            case "team/": {
                Map<String, Object> team = find("teams", id);
                reply.put("team", team(team));
                leagueIds.add(team.get("league").toString());
                for (Map<String, Object> match : list("matches")) {
                    if (id.equals(match.get("home")) || id.equals(match.get("away"))) matches.add(match);
                }
                List<Object> players = new ArrayList<>();
                for (Object player : (List<Object>) team.get("players")) players.add(player((Map<String, Object>) player));
                reply.put("players", players);
                break;
            }
            case "match/": {
                Map<String, Object> match = find("matches", id, "event_id");
                reply.put("match", match(match));
                leagueIds.add(match.get("league").toString());
                reply.put("comments", comments(match));
                break;
            }
            default:
                throw new HttpError(404, "no soccer details of kind " + kind);
        }
        List<Object> standings = new ArrayList<>();
        for (String leagueId : leagueIds) standings.add(standings(find("leagues", leagueId)));
        reply.put("standings", standings);
        sort(matches, false);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> match : matches) items.add(match(match));
        reply.put("matches", items);
        return Reply.json(reply);
    }

    /** The soccer feeds ("following", "league/ID", "team/ID", "match/ID"): the sports stories, paged like the theme feed. */
    private static Reply feed(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        long sports = ((Number) data().get("sports_tag")).longValue();
        String host = "https://" + request.header("Host");
        List<Object> stories = new ArrayList<>();
        for (Map<String, Object> article : Feed.articles()) {
            boolean sport = false;
            for (Object tag : (List<Object>) article.get("tags")) {
                sport |= ((Number) ((Map<String, Object>) tag).get("id")).longValue() == sports;
            }
            if (!sport) continue;
            Map<String, Object> item = new LinkedHashMap<>(article);
            Map<String, Object> image = (Map<String, Object>) item.remove("image");
            item.put("item_type", "article");
            item.put("url", host + "/web/article/" + article.get("id"));
            item.put("cover_image", new LinkedHashMap<>(Map.of("id", article.get("id"), "url", host + "/images/article/" + article.get("id") + "?v=1",
                    "width", image.get("width"), "height", image.get("height"))));
            stories.add(item);
        }
        int offset = (int) request.queryLong("cursor", 0);
        int end = Math.min(stories.size(), offset + (int) request.queryLong("count", 20));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("has_next_page", end < stories.size());
        page.put("cursor", end < stories.size() ? Integer.toString(end) : "");
        page.put("items", stories.subList(Math.min(offset, end), end));
        return Reply.json(page);
    }

    /**
     * A home-feed soccer card ("soccer_schedule_card" or "soccer_card") of the matches the user
     * follows, fixtures first, soonest first; null while the user follows nothing.
     */
    static Map<String, Object> card(User user, String itemType) {
        Set<String> followed = following(user);
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> match : list("matches")) {
            if (follows(followed, match)) matches.add(match);
        }
        if (matches.isEmpty()) return null;
        matches.sort(Comparator.comparing((Map<String, Object> match) -> finished(match)).thenComparing(Soccer::start));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> match : matches) items.add(match(match));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("item_type", itemType);
        card.put("matches", items);
        return card;
    }

    /** The ids of the teams and leagues whose themes are on the user's home. */
    public static Set<String> following(User user) {
        Set<String> ids = new LinkedHashSet<>();
        Map<String, Object> home = (Map<String, Object>) user.profile().get("home");
        for (Object tag : (List<Object>) home.get("tags")) {
            Map<String, Object> soccer = (Map<String, Object>) ((Map<String, Object>) tag).get("soccer");
            // the soccer home (the sport) is no team or league
            if (soccer != null && soccer.get("id") != null) ids.add(soccer.get("id").toString());
        }
        return ids;
    }

    /** The theme ("tag") of a team or league with this theme id, with its soccer entity; null for other ids. */
    public static Map<String, Object> tag(long themeId) {
        for (String kind : List.of("leagues", "teams")) {
            for (Map<String, Object> item : list(kind)) {
                if (((Number) item.get("tag_id")).longValue() == themeId) return tagOf(item, kind.equals("teams"));
            }
        }
        return null;
    }

    private static boolean follows(Set<String> followed, Map<String, Object> match) {
        return followed.contains(match.get("home")) || followed.contains(match.get("away")) || followed.contains(match.get("league"));
    }

    private static Map<String, Object> tagOf(Map<String, Object> item, boolean team) {
        Map<String, Object> soccer = team ? plainTeam(item) : plainLeague(item);
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", item.get("tag_id"));
        tag.put("type", "object");
        tag.put("name", item.get("name"));
        tag.put("soccer", soccer);
        return tag;
    }

    private static Map<String, Object> plainLeague(Map<String, Object> league) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "league");
        json.put("id", league.get("id"));
        json.put("name", league.get("name"));
        return json;
    }

    private static Map<String, Object> plainTeam(Map<String, Object> team) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "team");
        json.put("id", team.get("id"));
        json.put("name", team.get("name"));
        json.put("league", plainLeague(find("leagues", team.get("league").toString())));
        return json;
    }

    private static Map<String, Object> league(Map<String, Object> league) {
        Map<String, Object> json = plainLeague(league);
        json.put("tag", tagOf(league, false));
        return json;
    }

    private static Map<String, Object> team(Map<String, Object> team) {
        Map<String, Object> json = plainTeam(team);
        json.put("league", league(find("leagues", team.get("league").toString())));
        json.put("tag", tagOf(team, true));
        return json;
    }

    private static Object entity(String id) {
        Map<String, Object> entity = entityData(id);
        return entity.containsKey("league") ? team(entity) : league(entity);
    }

    private static Map<String, Object> entityData(String id) {
        for (String kind : List.of("leagues", "teams")) {
            for (Map<String, Object> item : list(kind)) {
                if (id.equals(item.get("id"))) return item;
            }
        }
        throw new HttpError(404, "no soccer league or team " + id);
    }

    private static Map<String, Object> match(Map<String, Object> match) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("event_id", match.get("event_id"));
        json.put("start_date", ISO.format(start(match)));
        if (finished(match)) {
            json.put("end_date", ISO.format(start(match).plusHours(2)));
            json.put("home_score", match.get("home_score"));
            json.put("away_score", match.get("away_score"));
        }
        json.put("home_team", team(find("teams", match.get("home").toString())));
        json.put("away_team", team(find("teams", match.get("away").toString())));
        json.put("league", league(find("leagues", match.get("league").toString())));
        return json;
    }

    private static Map<String, Object> player(Map<String, Object> player) {
        return new LinkedHashMap<>(player);
    }

    private static List<Object> comments(Map<String, Object> match) {
        Map<String, Object> all = (Map<String, Object>) data().get("comments");
        List<Object> result = new ArrayList<>();
        Object list = all.get(match.get("event_id").toString());
        if (list == null) return result;
        for (Object each : (List<Object>) list) {
            Map<String, Object> comment = (Map<String, Object>) each;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("type", comment.get("type"));
            json.put("text", comment.get("text"));
            if (comment.containsKey("team")) json.put("team_id", comment.get("team"));
            // match time in seconds
            long regular = ((Number) comment.get("minute")).longValue() * 60;
            long additional = ((Number) comment.getOrDefault("additional", 0L)).longValue() * 60;
            json.put("time", new LinkedHashMap<>(Map.of("regular", regular, "additional", additional)));
            if (comment.containsKey("player")) json.put("player", playerOf(comment.get("player").toString()));
            if (comment.containsKey("in")) json.put("in_player", playerOf(comment.get("in").toString()));
            if (comment.containsKey("out")) json.put("out_player", playerOf(comment.get("out").toString()));
            result.add(json);
        }
        return result;
    }

    private static Map<String, Object> playerOf(String id) {
        for (Map<String, Object> team : list("teams")) {
            for (Object player : (List<Object>) team.get("players")) {
                if (id.equals(((Map<String, Object>) player).get("id"))) return player((Map<String, Object>) player);
            }
        }
        throw new IllegalStateException("soccer.json: no player " + id);
    }

    /** The league's table from its finished matches: 3 points a win, 1 a draw; then goal difference, goals, name. */
    private static Map<String, Object> standings(Map<String, Object> league) {
        Map<String, int[]> table = new LinkedHashMap<>(); // played, won, drawn, lost, for, against, points
        for (Map<String, Object> team : list("teams")) {
            if (league.get("id").equals(team.get("league"))) table.put(team.get("id").toString(), new int[7]);
        }
        for (Map<String, Object> match : list("matches")) {
            if (!league.get("id").equals(match.get("league")) || !finished(match)) continue;
            int home = ((Number) match.get("home_score")).intValue();
            int away = ((Number) match.get("away_score")).intValue();
            count(table.get(match.get("home").toString()), home, away);
            count(table.get(match.get("away").toString()), away, home);
        }
        List<String> order = new ArrayList<>(table.keySet());
        order.sort(Comparator.comparing((String id) -> -table.get(id)[6])
                .thenComparing(id -> -(table.get(id)[4] - table.get(id)[5]))
                .thenComparing(id -> -table.get(id)[4])
                .thenComparing(id -> find("teams", id).get("name").toString()));
        List<Object> rankings = new ArrayList<>();
        for (String id : order) {
            int[] row = table.get(id);
            Map<String, Object> ranking = new LinkedHashMap<>();
            ranking.put("team", team(find("teams", id)));
            ranking.put("position", rankings.size() + 1);
            String[] names = {"played", "won", "drawn", "lost", "goals_for", "goals_against", "points"};
            for (int i = 0; i < names.length; i++) ranking.put(names[i], row[i]);
            rankings.add(ranking);
        }
        Map<String, Object> division = new LinkedHashMap<>(Map.of("name", league.get("division"), "rankings", rankings));
        Map<String, Object> stage = new LinkedHashMap<>(Map.of("name", league.get("stage"), "divisions", List.of(division)));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("league", league(league));
        json.put("stages", List.of(stage));
        return json;
    }

    private static void count(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
        row[6] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    private static void sort(List<Map<String, Object>> matches, boolean descending) {
        Comparator<Map<String, Object>> byStart = Comparator.comparing(Soccer::start);
        matches.sort(descending ? byStart.reversed() : byStart);
    }

    private static OffsetDateTime start(Map<String, Object> match) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return today.plusDays(((Number) match.get("days")).longValue())
                .atTime(((Number) match.get("hour")).intValue(), 0).atOffset(ZoneOffset.UTC);
    }

    /** A match with a score that has started is over (the data set has no live match). */
    private static boolean finished(Map<String, Object> match) {
        return match.containsKey("home_score") && !start(match).isAfter(OffsetDateTime.now(ZoneOffset.UTC));
    }

    private static List<String> ids(String value) {
        return value == null ? null : Arrays.asList(value.split(","));
    }

    private static OffsetDateTime date(String value) {
        if (value == null) return null;
        try {
            return OffsetDateTime.parse(value);
        } catch (DateTimeParseException e) {
            throw new HttpError(400, "not an ISO date: " + value);
        }
    }

    private static String name(Map<String, Object> item) {
        return item.get("name").toString().toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> find(String kind, String id) {
        return find(kind, id, "id");
    }

    private static Map<String, Object> find(String kind, String id, String key) {
        for (Map<String, Object> item : list(kind)) {
            if (item.get(key).toString().equals(id)) return item;
        }
        throw new HttpError(404, "no soccer " + kind + " " + id);
    }

    private static List<Map<String, Object>> list(String kind) {
        return (List<Map<String, Object>>) data().get(kind);
    }

    private static Map<String, Object> data() {
        return (Map<String, Object>) StubServer.data("soccer.json");
    }
}
