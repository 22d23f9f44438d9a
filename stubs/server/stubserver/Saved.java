// Stand-in for the app's backend (tests and the start command): the v3 saved lists of a user
// (saved, liked, shared articles) and the articles the user disliked, kept per user in memory.
package stubserver;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Saved {

    private static final List<String> TYPES = List.of("saved", "liked", "shared");

    static void routes(Router router) {
        router.get("/v3/{service}/{uid}/saved", Saved::all)
                .post("/v3/{service}/{uid}/saved/{type}", Saved::add)
                .post("/v3/{service}/{uid}/saved/{type}/delete", Saved::delete)
                .post("/v3/{service}/{uid}/article/dislike/{id}", Saved::dislike);
    }

    /** Every mark of the user: {"GetSavedListResult":{"Articles":[{Id, Type, Time}]}}, Time the article's publication (ms). */
    private static Reply all(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        List<Object> articles = new ArrayList<>();
        for (String type : TYPES) {
            for (long id : user.marks.getOrDefault(type, Set.of())) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("Id", id);
                item.put("Type", type);
                item.put("Time", published(id));
                articles.add(item);
            }
        }
        return Reply.json(Map.of("GetSavedListResult", Map.of("Articles", articles)));
    }

    /** Body {"Articles":[{"Id"...}]}: the articles join the user's list of that type. */
    @SuppressWarnings("unchecked")
    private static Reply add(Request request, State state) {
        Set<Long> list = list(request, state);
        for (Object article : array(request.jsonObject().get("Articles"))) {
            long id = number(article instanceof Map ? ((Map<String, Object>) article).get("Id") : null);
            if (published(id) == 0) throw new HttpError(400, "no article " + id);
            list.add(id);
        }
        return Reply.json(Map.of("Ids", new ArrayList<>(list)));
    }

    /** Body {"Ids":[...]}: the articles leave the user's list of that type. */
    private static Reply delete(Request request, State state) {
        Set<Long> list = list(request, state);
        for (Object id : array(request.jsonObject().get("Ids"))) {
            list.remove(number(id));
        }
        return Reply.json(Map.of("Ids", new ArrayList<>(list)));
    }

    /** Body {"liked":false} dislikes the article; {"liked":true} takes the dislike back. */
    private static Reply dislike(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        long id = number(request.param("id"));
        if (Boolean.TRUE.equals(request.jsonObject().get("liked"))) {
            user.disliked.remove(id);
        } else {
            user.disliked.add(id);
        }
        return Reply.json(Map.of("Ids", new ArrayList<>(user.disliked)));
    }

    private static Set<Long> list(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        String type = request.param("type");
        if (!TYPES.contains(type)) throw new HttpError(404, "no list " + type);
        return user.marks.computeIfAbsent(type, key -> new TreeSet<>());
    }

    /** The publication time (ms) of the article of the data set with this id, 0 if none. */
    private static long published(long id) {
        for (Map<String, Object> article : Feed.articles()) {
            if (((Number) article.get("id")).longValue() == id) {
                return OffsetDateTime.parse((String) article.get("published"), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))
                        .toInstant().toEpochMilli();
            }
        }
        return 0;
    }

    private static List<?> array(Object value) {
        if (!(value instanceof List)) throw new HttpError(400, "an array is expected");
        return (List<?>) value;
    }

    private static long number(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "not a number: " + value);
        }
    }
}
