// Stand-in for the app's backend (tests and the start command): the internal analytics
// endpoint that analytics/EventNetworking posts to.
package stubserver;

import java.util.List;
import java.util.Map;

final class Stats {

    static void routes(Router router) {
        router.post("/stats/v1/events", Stats::events);
    }

    /** {"events":[{...}, ...], "send_time":"..."}: keeps each event in order; 400 for a malformed batch. */
    @SuppressWarnings("unchecked")
    private static Reply events(Request request, State state) {
        Object events = request.jsonObject().get("events");
        if (!(events instanceof List)) throw new HttpError(400, "events must be an array");
        for (Object event : (List<Object>) events) {
            if (!(event instanceof Map)) throw new HttpError(400, "each event must be an object");
        }
        for (Object event : (List<Object>) events) state.addEvent((Map<String, Object>) event);
        return Reply.json(Map.of("received", ((List<Object>) events).size()));
    }
}
