// Stand-in for the app's backend (tests and the start command): the v4 profile (topics on the
// home screen, muted themes, edition, digest, push groups, location, ...), read, synced and reset
// per user. The user comes in the N360-USER header.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Profiles {

    static void routes(Router router) {
        router.get("/v4/profile", Profiles::get)
                .post("/v4/profile/sync", Profiles::sync)
                .delete("/v4/profile", Profiles::delete);
    }

    private static Reply get(Request request, State state) {
        return Reply.json(user(request, state).profile());
    }

    /** Applies each update [{object, action, data}] in order and answers the new profile. */
    @SuppressWarnings("unchecked")
    private static Reply sync(Request request, State state) {
        User user = user(request, state);
        Object updates = request.json();
        if (!(updates instanceof List)) throw new HttpError(400, "updates must be an array");
        Map<String, Object> profile = user.profile();
        for (Object item : (List<Object>) updates) {
            if (!(item instanceof Map)) throw new HttpError(400, "each update must be an object");
            Map<String, Object> update = (Map<String, Object>) item;
            Object data = update.get("data");
            apply(profile, user, (String) update.get("object"), (String) update.get("action"),
                    data instanceof Map ? (Map<String, Object>) data : Map.of());
        }
        profile.put("version", (Long) profile.get("version") + 1);
        return Reply.json(profile);
    }

    private static Reply delete(Request request, State state) {
        User user = user(request, state);
        user.profile().clear();
        user.profile().putAll(newProfile());
        return Reply.empty(200);
    }

    private static User user(Request request, State state) {
        return state.requireValidUser(request.header("N360-USER"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> newProfile() {
        Map<String, Object> catalog = catalog();
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("version", 1L);
        profile.put("edition", ((List<Object>) catalog.get("editions")).get(0));
        profile.put("intro", false);
        profile.put("muted", new ArrayList<>());
        profile.put("digest", "weekly");
        profile.put("avatar", new ArrayList<>());
        List<Object> home = new ArrayList<>();
        for (Object id : (List<Object>) catalog.get("home")) home.add(theme((Long) id));
        profile.put("home", new LinkedHashMap<>(Map.of("images", new ArrayList<>(), "tags", home)));
        profile.put("network", new ArrayList<>());
        List<Object> push = new ArrayList<>();
        for (Object group : (List<Object>) catalog.get("push")) push.add(new LinkedHashMap<>(Map.of("groupName", group, "current", "auto")));
        profile.put("push", push);
        return profile;
    }

    @SuppressWarnings("unchecked")
    private static void apply(Map<String, Object> profile, User user, String object, String action, Map<String, Object> data) {
        String target = object + "/" + action;
        switch (target) {
            case "home.tags/add":
            case "home.tags/remove":
            case "home.tags/position": {
                List<Object> tags = (List<Object>) ((Map<String, Object>) profile.get("home")).get("tags");
                Map<String, Object> theme = theme(number(data, "id"));
                int at = tags.indexOf(theme);
                tags.remove(theme);
                if (action.equals("add")) tags.add(theme);
                // the offset is relative to the theme's place (Profile.updateTheme)
                if (action.equals("position") && at >= 0) tags.add((int) Math.min(Math.max(0, at + number(data, "offset")), tags.size()), theme);
                break;
            }
            case "muted/add":
            case "muted/remove": {
                List<Object> muted = (List<Object>) profile.get("muted");
                Map<String, Object> theme = theme(number(data, "id"));
                muted.remove(theme);
                if (action.equals("add")) muted.add(theme);
                break;
            }
            case "edition/update":
                if (data.containsKey("id")) profile.put("edition", edition(number(data, "id")));
                if (data.containsKey("newname")) profile.put("fullname", data.get("newname"));
                break;
            case "digest/update":
                if (data.containsKey("frequency")) profile.put("digest", data.get("frequency"));
                // an address that is not an e-mail is refused: the profile keeps the old one
                if (data.containsKey("address") && isEmail(data.get("address"))) profile.put("digestEmail", data.get("address"));
                break;
            case "inviter/update":
                profile.put("inviter", Invitations.accept(user, String.valueOf(data.get("invitationToken"))));
                break;
            case "location/update":
                profile.put("location", new LinkedHashMap<>(data));
                break;
            case "push/update":
                for (Object group : (List<Object>) profile.get("push")) {
                    Map<String, Object> push = (Map<String, Object>) group;
                    if (push.get("groupName").equals(data.get("name"))) push.put("current", data.get("value"));
                }
                break;
            case "email/update":
                if (!isEmail(data.get("address"))) break;
                user.email = (String) data.get("address");
                profile.put("email", user.email);
                // the digest address follows the account's
                profile.put("digestEmail", user.email);
                break;
            default:
                throw new HttpError(400, "unknown update: " + target);
        }
    }

    private static boolean isEmail(Object value) {
        return value instanceof String && ((String) value).matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");
    }

    private static long number(Map<String, Object> data, String key) {
        Object value = data.get(key);
        if (!(value instanceof Number)) throw new HttpError(400, key + " must be a number");
        return ((Number) value).longValue();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> catalog() {
        return (Map<String, Object>) StubServer.data("catalog.json");
    }

    /** The theme with this id from the catalog (or a soccer team's or league's, see Soccer.tag); 400 for an unknown one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> theme(long id) {
        Map<String, Object> soccer = Soccer.tag(id);
        if (soccer != null) return soccer;
        return find((List<Object>) catalog().get("themes"), id, "theme");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> edition(long id) {
        return find((List<Object>) catalog().get("editions"), id, "edition");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(List<Object> items, long id, String what) {
        for (Object item : items) {
            Map<String, Object> map = (Map<String, Object>) item;
            if (((Number) map.get("id")).longValue() == id) return map;
        }
        throw new HttpError(400, "unknown " + what + ": " + id);
    }
}
