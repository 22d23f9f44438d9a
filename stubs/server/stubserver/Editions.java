// Stand-in for the app's backend (tests and the start command): the editions a user can choose,
// from the data set's catalog.
package stubserver;

import java.util.Map;

final class Editions {

    static void routes(Router router) {
        router.get("/v4/editions", Editions::list);
    }

    private static Reply list(Request request, State state) {
        state.requireValidUser(request.header("N360-USER"));
        return Reply.json(Map.of("editions", Profiles.catalog().get("editions")));
    }
}
