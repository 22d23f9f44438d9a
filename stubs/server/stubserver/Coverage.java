// Stand-in for the app's backend (tests and the start command): an article's more coverage and
// related articles, computed from data/articles.json. An article's story is the articles that
// share its first tag; more coverage pages through the story's other articles by offset and
// limit. Related articles share at least one tag, those sharing more first.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Coverage {

    private static final int RELATED_COUNT = 5;

    static void routes(Router router) {
        router.get("/v5/articles/{id}/more", Coverage::more)
                .get("/v5/articles/{id}/related", Coverage::related);
    }

    /** {items, total}: the page of the story's other articles from offset, limit long. */
    private static Reply more(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        long offset = request.queryLong("offset", 0), limit = request.queryLong("limit", 20);
        if (offset < 0 || limit < 0) throw new HttpError(400, "offset and limit must not be negative");
        Map<String, Object> article = article(request.param("id"));
        List<Map<String, Object>> others = story(article);
        others.remove(article);
        List<Object> items = new ArrayList<>();
        for (int i = (int) Math.min(offset, others.size()); i < Math.min(others.size(), offset + limit); i++) {
            items.add(Feed.item(request, others.get(i)));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("items", items);
        reply.put("total", others.size());
        return Reply.json(reply);
    }

    /** {items}: the articles sharing a tag with this one, the most shared tags first. */
    private static Reply related(Request request, State state) {
        state.requireValidUser(request.requireQuery("user_id"));
        Map<String, Object> article = article(request.param("id"));
        List<Object> own = tagIds(article);
        List<Map<String, Object>> sharing = new ArrayList<>();
        for (Map<String, Object> other : Feed.articles()) {
            List<Object> shared = tagIds(other);
            shared.retainAll(own);
            if (!other.get("id").equals(article.get("id")) && !shared.isEmpty()) sharing.add(other);
        }
        sharing.sort((a, b) -> shared(b, own) - shared(a, own));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> other : sharing.subList(0, Math.min(RELATED_COUNT, sharing.size()))) {
            items.add(Feed.item(request, other));
        }
        return Reply.json(Map.of("items", items));
    }

    /** The story of an article: every article (itself too) whose tags hold its first tag. */
    static List<Map<String, Object>> story(Map<String, Object> article) {
        List<Map<String, Object>> story = new ArrayList<>();
        List<Object> own = tagIds(article);
        for (Map<String, Object> other : Feed.articles()) {
            if (!own.isEmpty() && tagIds(other).contains(own.get(0))) story.add(other);
        }
        return story;
    }

    private static int shared(Map<String, Object> article, List<Object> tags) {
        List<Object> shared = tagIds(article);
        shared.retainAll(tags);
        return shared.size();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> tagIds(Map<String, Object> article) {
        List<Object> ids = new ArrayList<>();
        for (Object tag : (List<Object>) article.get("tags")) ids.add(((Number) ((Map<String, Object>) tag).get("id")).longValue());
        return ids;
    }

    private static Map<String, Object> article(String id) {
        for (Map<String, Object> article : Feed.articles()) {
            if (String.valueOf(article.get("id")).equals(id)) return article;
        }
        throw new HttpError(404, "no article " + id);
    }
}
