// Stand-in for the app's backend (tests and the start command): the v5 feed of a theme, paged by
// cursor, and single articles, computed from the articles in data/articles.json. An article with a
// "full_text" (paragraphs and images) is served with its excerpt, and with the full text when
// asked for it (full_text=true).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Feed {

    static void routes(Router router) {
        router.get("/v5/feed/{themeId}", Feed::feed)
                .get("/v5/articles/{id}", Feed::article);
    }

    /**
     * Top stories and local news hold every article; a topic, source or object holds its own.
     * Theme 0 is the user's home (the app's Home theme has no id): the articles of its themes.
     */
    @SuppressWarnings("unchecked")
    private static Reply feed(Request request, State state) {
        User user = state.requireValidUser(request.requireQuery("user_id"));
        long themeId = parseId(request.param("themeId"));
        Map<String, Object> theme = themeId == 0 ? Map.of("id", 0L, "type", "home", "name", "Home") : Profiles.theme(themeId);
        List<Object> themes = themeId == 0 ? (List<Object>) ((Map<String, Object>) user.profile().get("home")).get("tags") : List.of(theme);
        List<Object> matching = new ArrayList<>();
        for (Map<String, Object> article : articles()) {
            boolean in = false;
            for (Object each : themes) in |= holds((Map<String, Object>) each, article);
            // a theme the user muted takes its articles out of every feed
            for (Object each : (List<Object>) user.profile().get("muted")) in &= !holds((Map<String, Object>) each, article);
            if (in) matching.add(item(request, article));
        }
        int offset = (int) parseId(request.query("cursor", "0"));
        int count = (int) request.queryLong("count", 20);
        int end = Math.min(matching.size(), offset + count);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("has_next_page", end < matching.size());
        page.put("cursor", end < matching.size() ? Integer.toString(end) : "");
        List<Object> items = offset == 0 ? Cards.forFeed(request, user) : new ArrayList<>();
        items.addAll(matching.subList(Math.min(offset, end), end));
        if (themeId == 0 && offset == 0) addSoccerCard(request, user, items);
        Map<String, Object> expiring = themeId == 0 && offset == 0 ? Purchases.expiringCard(request, user) : null;
        if (expiring != null) items.add(0, expiring);
        if (themeId == 0 && offset == 0) Invitations.addCards(request, user, items);
        page.put("items", items);
        page.put("requested_tag", theme);
        return Reply.json(page);
    }

    /** The home's first page opens with the soccer card the app asks for, of the matches the user follows (Soccer.card). */
    private static void addSoccerCard(Request request, User user, List<Object> items) {
        for (String type : request.query("include_types", "").split(",")) {
            Map<String, Object> card = type.equals("soccer_schedule_card") || type.equals("soccer_card") ? Soccer.card(user, type) : null;
            if (card != null) items.add(0, card);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean holds(Map<String, Object> theme, Map<String, Object> article) {
        String type = (String) theme.get("type");
        long themeId = ((Number) theme.get("id")).longValue();
        boolean all = type.equals("category") || type.equals("geo");
        boolean bySource = ((Number) ((Map<String, Object>) article.get("source")).get("id")).longValue() == themeId;
        boolean byTag = false;
        for (Object tag : (List<Object>) article.get("tags")) {
            byTag |= ((Number) ((Map<String, Object>) tag).get("id")).longValue() == themeId;
        }
        return all || bySource || byTag;
    }

    private static Reply article(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        long id = parseId(request.param("id"));
        for (Map<String, Object> article : articles()) {
            if (((Number) article.get("id")).longValue() == id) return Reply.json(item(request, article));
        }
        throw new HttpError(404, "no article " + id);
    }

    /** The article as the app reads it: its urls and cover image point at this server. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> item(Request request, Map<String, Object> article) {
        Map<String, Object> item = new LinkedHashMap<>(article);
        String host = "https://" + request.header("Host");
        Object id = article.get("id");
        Map<String, Object> image = (Map<String, Object>) item.remove("image");
        String fullText = (String) item.remove("full_text");
        if (fullText != null && "true".equals(request.query("full_text"))) {
            item.put("text", fullText.replace(" src=\"/", " src=\"" + host + "/"));
            item.put("is_full_text", true);
        }
        item.put("item_type", "article");
        item.put("more_count", Coverage.story(article).size());
        item.put("url", host + "/web/article/" + id);
        item.put("sharing_url", host + "/share/article/" + id);
        item.put("cover_image", new LinkedHashMap<>(Map.of("id", id, "url", host + "/images/article/" + id + "?v=1",
                "width", image.get("width"), "height", image.get("height"))));
        item.put("audio", Audio.of(host, id));
        Map<String, Object> video = (Map<String, Object>) item.remove("video");
        if (video != null) {
            Map<String, Object> cover = new LinkedHashMap<>(video);
            cover.put("url", host + "/web/video/" + id);
            cover.put("stream_url", host + "/videos/article/" + id + ".mp4");
            cover.put("poster_url", host + "/images/video/" + id + "?v=1");
            item.put("cover_video", cover);
            // the text opens with the video, as an HTML video element
            item.put("text", "<video src=\"" + cover.get("stream_url") + "\" poster=\"" + cover.get("poster_url")
                    + "\" width=\"" + video.get("width") + "\" height=\"" + video.get("height") + "\" data-type=\"" + video.get("type")
                    + "\" data-url=\"" + cover.get("url") + "\" data-duration=\"" + video.get("duration")
                    + (video.containsKey("youtube_id") ? "\" data-youtube-id=\"" + video.get("youtube_id") : "") + "\"></video>" + item.get("text"));
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> articles() {
        return (List<Map<String, Object>>) ((Map<String, Object>) StubServer.data("articles.json")).get("articles");
    }

    private static long parseId(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "not a number: " + value);
        }
    }
}
