// Stand-in for the app's backend (tests and the start command): the promo cards that the v5 feed
// mixes into its first page, as the request's include_types asks and the user's state allows,
// and the v3 promo impressions the app reports.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cards {

    /** A user who follows fewer themes than this on the home screen is offered more. */
    static final int FEW_THEMES = 5;

    static void routes(Router router) {
        router.post("/v3/{service}/{uid}/impressions", Cards::impressions);
    }

    /**
     * add_topics_card (tags: the topics the user does not follow, each with the tracking code the
     * recommendations give) while the user follows few themes; create_account_card while the user
     * has not signed up. Only the types asked for.
     */
    @SuppressWarnings("unchecked")
    static List<Object> forFeed(Request request, User user) {
        List<String> types = Arrays.asList(request.query("include_types", "").split(","));
        List<Object> cards = new ArrayList<>();
        List<Object> home = (List<Object>) ((Map<String, Object>) user.profile().get("home")).get("tags");
        if (types.contains("add_topics_card") && home.size() < FEW_THEMES) {
            List<Object> topics = new ArrayList<>();
            for (Object theme : (List<Object>) Profiles.catalog().get("themes")) {
                if ("topic".equals(((Map<String, Object>) theme).get("type")) && !follows(home, theme)) topics.add(Recommendations.tracked((Map<String, Object>) theme));
            }
            if (!topics.isEmpty()) cards.add(new LinkedHashMap<>(Map.of("item_type", "add_topics_card", "tags", topics)));
        }
        if (types.contains("create_account_card") && user.email == null) {
            cards.add(Map.of("item_type", "create_account_card"));
        }
        return cards;
    }

    @SuppressWarnings("unchecked")
    private static boolean follows(List<Object> home, Object theme) {
        for (Object each : home) {
            if (((Map<String, Object>) each).get("id").equals(((Map<String, Object>) theme).get("id"))) return true;
        }
        return false;
    }

    /** {"impressions":{"Codes":[code], "Attributes":["Ac:<id>;Tokens:..."]}}: kept per user, in order. */
    @SuppressWarnings("unchecked")
    private static Reply impressions(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        Object impressions = request.jsonObject().get("impressions");
        Object codes = impressions instanceof Map ? ((Map<String, Object>) impressions).get("Codes") : null;
        Object attributes = impressions instanceof Map ? ((Map<String, Object>) impressions).get("Attributes") : null;
        if (!(codes instanceof List) || !(attributes instanceof List) || ((List<Object>) codes).size() != ((List<Object>) attributes).size()) {
            throw new HttpError(400, "impressions need Codes and Attributes of the same length");
        }
        for (int i = 0; i < ((List<Object>) codes).size(); i++) {
            user.addImpression(String.valueOf(((List<Object>) codes).get(i)), String.valueOf(((List<Object>) attributes).get(i)));
        }
        return Reply.json(Map.of("received", ((List<Object>) codes).size()));
    }
}
