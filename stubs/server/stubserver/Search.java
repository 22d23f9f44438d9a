// Stand-in for the app's backend (tests and the start command): search. Tags whose name holds the
// query (catalog.json's themes) and articles whose title or text holds it (articles.json), both
// ignoring case and paged by offset.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Search {

    static void routes(Router router) {
        router.get("/v4/search/tags", Search::tags)
                .get("/v5/articles", Search::articles);
    }

    /** {totalCount, tags}: the page of matching tags from offset, count long. */
    @SuppressWarnings("unchecked")
    private static Reply tags(Request request, State state) {
        state.requireValidUser(request.header("N360-USER"));
        String query = request.requireQuery("q");
        List<Object> matching = new ArrayList<>();
        for (Object theme : (List<Object>) Profiles.catalog().get("themes")) {
            if (holds((String) ((Map<String, Object>) theme).get("name"), query)) matching.add(theme);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalCount", matching.size());
        reply.put("tags", page(matching, request.queryLong("offset", 0), request.queryLong("count", 10)));
        return Reply.json(reply);
    }

    /** {items, total}: the page of matching articles from offset, limit long. */
    private static Reply articles(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        String query = request.requireQuery("query");
        List<Object> matching = new ArrayList<>();
        for (Map<String, Object> article : Feed.articles()) {
            String text = ((String) article.get("text")).replaceAll("<[^>]*>", " ");
            if (holds((String) article.get("title"), query) || holds(text, query)) matching.add(Feed.item(request, article));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("items", page(matching, request.queryLong("offset", 0), request.queryLong("limit", 20)));
        reply.put("total", matching.size());
        return Reply.json(reply);
    }

    /** A blank query matches nothing. */
    private static boolean holds(String text, String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return !needle.isEmpty() && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private static List<Object> page(List<Object> items, long offset, long count) {
        if (offset < 0 || count < 0) throw new HttpError(400, "offset and count must not be negative");
        int from = (int) Math.min(offset, items.size());
        int to = (int) Math.min(items.size(), from + count);
        return new ArrayList<>(items.subList(from, to));
    }
}
