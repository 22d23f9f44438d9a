// Stand-in for the app's backend (tests and the start command): the v3 marks a user puts on
// articles (saved, liked, shared lists) and dislikes, kept per user in memory.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Marks {

    static void routes(Router router) {
        router.post("/v3/{service}/{uid}/saved/{type}", Marks::add)
                .post("/v3/{service}/{uid}/saved/{type}/delete", Marks::delete)
                .post("/v3/{service}/{uid}/article/dislike/{id}", Marks::dislike);
    }

    /** Body {"Articles":[{"Id"...}]}: the articles join the user's list of that type. */
    @SuppressWarnings("unchecked")
    private static Reply add(Request request, State state) {
        Set<Long> list = list(request, state);
        for (Object article : (List<Object>) request.jsonObject().get("Articles")) {
            list.add(((Number) ((Map<String, Object>) article).get("Id")).longValue());
        }
        return Reply.json(Map.of("Ids", new ArrayList<>(list)));
    }

    /** Body {"Ids":[...]}: the articles leave the user's list of that type. */
    @SuppressWarnings("unchecked")
    private static Reply delete(Request request, State state) {
        Set<Long> list = list(request, state);
        for (Object id : (List<Object>) request.jsonObject().get("Ids")) {
            list.remove(((Number) id).longValue());
        }
        return Reply.json(Map.of("Ids", new ArrayList<>(list)));
    }

    /** Body {"liked":false} dislikes the article; {"liked":true} takes the dislike back. */
    private static Reply dislike(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        long id = Long.parseLong(request.param("id"));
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
        if (!type.equals("saved") && !type.equals("liked") && !type.equals("shared")) {
            throw new HttpError(404, "no list " + type);
        }
        return user.marks.computeIfAbsent(type, key -> new TreeSet<>());
    }
}
