// Stand-in for the app's backend (tests and the start command): the push token of each of a
// user's installations (FCM's TokenRegistration, the same request as the old GCMRegistration),
// and the pushed articles the user disliked from a notification.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class Push {

    static void routes(Router router) {
        router.post("/v3/{service}/{uid}/service/token/{installationId}", Push::token)
                .post("/v3/{service}/{uid}/push/dislike/{id}", Push::dislike);
    }

    /** Keeps the token for the user's installation; an empty token unregisters it. */
    private static Reply token(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        String installationId = request.param("installationId");
        String token = (String) request.jsonObject().get("token");
        if (token == null || token.isEmpty()) {
            user.pushTokens.remove(installationId);
        } else {
            user.pushTokens.put(installationId, token);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("installationId", installationId);
        result.put("token", user.pushTokens.getOrDefault(installationId, ""));
        return Reply.json(result);
    }

    /** Records the pushed article the user disliked; the app reads nothing back. */
    private static Reply dislike(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        long id = Long.parseLong(request.param("id"));
        if (!user.pushDislikes.contains(id)) {
            user.pushDislikes.add(id);
        }
        return Reply.json(Map.of("id", id, "disliked", true));
    }
}
