// Stand-in for the app's backend (tests and the start command): POST /v5/purchase?user_id={uid},
// body {"platform":"google","receipt":{Play purchase JSON}}. Each request is recorded with the
// user. A receipt is verified against data/store.json: the app's package, a subscription the store
// sells, a purchased state, a purchase token no other user has redeemed, and a period that has not
// yet ended. A verified receipt sets the user's profile premium (status, end date, renewal);
// any other is refused with 400 or 403 and the profile stays as it was. The premium ends on its end
// date (expire), and a premium that does not renew brings the expiring card to the home feed.
package stubserver;

import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Purchases {

    static void routes(Router router) {
        router.post("/v5/purchase", Purchases::purchase);
    }

    private static Reply purchase(Request request, State state) {
        User user = state.requireValidUser(request.requireQuery("user_id"));
        Map<String, Object> body = request.jsonObject();
        Map<String, Object> record = new LinkedHashMap<>(body);
        user.purchases.add(record);
        try {
            Map<String, Object> premium = verify(body, user, state);
            user.profile().put("premium", premium);
            user.profile().put("version", (Long) user.profile().get("version") + 1);
            record.put("result", "accepted");
            return Reply.json(premium);
        } catch (HttpError e) {
            record.put("result", "refused: " + e.getMessage());
            throw e;
        }
    }

    /** The premium the receipt gives, or an HttpError saying why it cannot be verified. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> verify(Map<String, Object> body, User user, State state) {
        if (!"google".equals(body.get("platform"))) throw new HttpError(400, "unknown platform: " + body.get("platform"));
        if (!(body.get("receipt") instanceof Map)) throw new HttpError(400, "no receipt");
        Map<String, Object> receipt = (Map<String, Object>) body.get("receipt");
        Map<String, Object> store = (Map<String, Object>) StubServer.data("store.json");
        if (!store.get("packageName").equals(receipt.get("packageName"))) {
            throw new HttpError(403, "receipt of another app: " + receipt.get("packageName"));
        }
        String period = null;
        for (Object each : (List<Object>) store.get("subscriptions")) {
            Map<String, Object> product = (Map<String, Object>) each;
            if (product.get("productId").equals(receipt.get("productId"))) period = (String) product.get("period");
        }
        if (period == null) throw new HttpError(403, "not a subscription of the store: " + receipt.get("productId"));
        if (!Long.valueOf(0).equals(receipt.get("purchaseState"))) throw new HttpError(403, "not purchased: " + receipt.get("purchaseState"));
        Object token = receipt.get("purchaseToken");
        if (!(token instanceof String) || ((String) token).isEmpty()) throw new HttpError(403, "no purchase token");
        for (User other : state.users()) {
            if (other != user && redeemed(other, (String) token)) throw new HttpError(403, "purchase token redeemed by another user");
        }
        if (!(receipt.get("purchaseTime") instanceof Long)) throw new HttpError(403, "no purchase time");
        Instant bought = Instant.ofEpochMilli((Long) receipt.get("purchaseTime"));
        Instant now = Instant.now();
        if (bought.isAfter(now)) throw new HttpError(403, "purchase time in the future");
        Instant end = bought.atZone(ZoneOffset.UTC).plus(Period.parse(period)).toInstant();
        if (!end.isAfter(now)) throw new HttpError(403, "subscription ended " + end);

        Map<String, Object> premium = new LinkedHashMap<>();
        premium.put("endDate", end.truncatedTo(ChronoUnit.SECONDS).toString());
        premium.put("autoRenewing", Boolean.TRUE.equals(receipt.get("autoRenewing")));
        premium.put("autoRenewingPeriod", period);
        premium.put("autoRenewingPlatform", "google");
        premium.put("status", "subscribed");
        return premium;
    }

    /** A premium whose end date has passed is no longer subscribed (User.profile() applies this on each read). */
    @SuppressWarnings("unchecked")
    static void expire(Map<String, Object> profile) {
        Object premium = profile.get("premium");
        if (premium instanceof Map && "subscribed".equals(((Map<String, Object>) premium).get("status"))
                && !Instant.parse((String) ((Map<String, Object>) premium).get("endDate")).isAfter(Instant.now())) {
            ((Map<String, Object>) premium).put("status", "expired");
        }
    }

    /**
     * The home feed's subscription_expiring_card, when the app asks for it and the user's premium
     * does not renew and ends within a week or has ended; else null.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> expiringCard(Request request, User user) {
        Object premium = user.profile().get("premium");
        if (!request.query("include_types", "").contains("subscription_expiring_card") || !(premium instanceof Map)
                || Boolean.TRUE.equals(((Map<String, Object>) premium).get("autoRenewing"))) {
            return null;
        }
        Instant end = Instant.parse((String) ((Map<String, Object>) premium).get("endDate"));
        return end.isAfter(Instant.now().plus(7, ChronoUnit.DAYS)) ? null
                : new LinkedHashMap<>(Map.of("item_type", "subscription_expiring_card"));
    }

    @SuppressWarnings("unchecked")
    private static boolean redeemed(User user, String token) {
        for (Map<String, Object> record : user.purchases) {
            Object receipt = record.get("receipt");
            if ("accepted".equals(record.get("result")) && receipt instanceof Map
                    && token.equals(((Map<String, Object>) receipt).get("purchaseToken"))) {
                return true;
            }
        }
        return false;
    }
}
