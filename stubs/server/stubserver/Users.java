// Stand-in for the app's backend (tests and the start command): the v3 user and service
// endpoints of the start-up (initialize, validate, settings, session), e-mail sign-up and sign-in,
// sign-out, password reset.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Users {

    static void routes(Router router) {
        router.post("/v3/{service}/user/initialize", Users::initialize)
                .get("/v3/{service}/service/settings", Users::settings)
                .post("/v3/{service}/{uid}/user/validate", Users::validate)
                .post("/v3/{service}/{uid}/user/session/start", Users::sessionStart)
                .post("/v3/{service}/{uid}/user/signin", Users::signIn)
                .post("/v3/{service}/{uid}/user/signout", Users::signOut)
                .post("/v3/{service}/{uid}/user/password/request", Users::resetPassword)
                .post("/v3/{service}/{uid}/user/network/attach", (request, state) -> network(request, state, "connected"))
                .post("/v3/{service}/{uid}/user/network/detach", (request, state) -> network(request, state, "disconnected"));
    }

    /** A new install: a new user, or the one this installation (udid) already registered. */
    private static Reply initialize(Request request, State state) {
        String udid = (String) request.jsonObject().get("udid");
        User user = state.userOfInstallation(udid);
        if (user == null) user = state.createUser(udid);
        return Reply.json(Map.of("InitializeUserResult", Map.of("Uid", user.uid)));
    }

    /** After a 409: a known user keeps its uid; an unknown one is registered anew. */
    private static Reply validate(Request request, State state) {
        Map<String, Object> body = request.jsonObject();
        User user = state.user(request.param("uid"));
        if (user == null) user = state.createUser((String) body.get("udid"));
        return Reply.json(Map.of("ValidateUserResult", Map.of("Uid", user.uid)));
    }

    @SuppressWarnings("unchecked")
    private static Reply settings(Request request, State state) {
        Map<String, Object> result = new LinkedHashMap<>((Map<String, Object>) StubServer.data("settings.json"));
        String images = "https://" + request.header("Host") + "/images";
        result.put("IconUrl", images + "/icons");
        result.put("ImageUrl", images);
        result.put("SourceIconUrl", images + "/sources");
        result.put("SourceGraphicsUrl", images + "/graphics");
        result.put("AvatarUrl", images + "/avatars");
        return Reply.json(Map.of("GetSettingsResult", result));
    }

    /** A uid the server does not know gets a 409: the app validates itself and tries again. */
    private static Reply sessionStart(Request request, State state) {
        User user = state.requireValidUser(request.param("uid"));
        user.sessions++;
        Object edition = user.profile().get("edition");
        Object editionId = edition instanceof Map ? ((Map<?, ?>) edition).get("id") : 0L;
        return Reply.json(Map.of("StartUserSessionResult", Map.of("StarCount", user.sessions, "EditionId", editionId)));
    }

    /**
     * E-mail sign-up and sign-in (network "news360"; token and secret are the Base64 e-mail and
     * password). A sign-up makes the calling anonymous user the account (a new user when the
     * caller already has one); an e-mail taken, an unknown e-mail or a wrong password get a 403,
     * the app's authorization error. The social networks can't be checked here: 403 too.
     */
    private static Reply signIn(Request request, State state) {
        Map<String, Object> body = request.jsonObject();
        User caller = state.requireValidUser(request.param("uid"));
        if (!"news360".equals(body.get("network"))) throw new HttpError(403, "unknown network: " + body.get("network"));
        String email = decode((String) body.get("token"));
        String password = decode((String) body.get("secret"));
        boolean create = Boolean.TRUE.equals(body.get("createUser"));
        User account = state.userOfEmail(email);
        boolean upgraded = false;
        if (create) {
            if (account != null) throw new HttpError(403, "already signed up: " + email);
            upgraded = caller.email == null;
            account = upgraded ? caller : state.createUser((String) body.get("udid"));
            account.email = email;
            account.password = password;
            account.profile().put("email", email);
            account.profile().put("digestEmail", email);
        } else if (account == null || !password.equals(account.password)) {
            throw new HttpError(403, "wrong e-mail or password");
        }
        return Reply.json(Map.of("SignInResult", Map.of("Uid", account.uid, "LoginNetwork", "news360",
                "IsNew", create, "Upgraded", upgraded, "Name", email)));
    }

    /** The signed-out device goes on as a new anonymous user. */
    private static Reply signOut(Request request, State state) {
        state.requireValidUser(request.param("uid"));
        User user = state.createUser((String) request.jsonObject().get("udid"));
        return Reply.json(Map.of("SignOutResult", Map.of("Uid", user.uid)));
    }

    /**
     * 1 when the (Base64-encoded) login is an e-mail address a user signed up with, and the
     * request is recorded on that user (the reset mail); else 0.
     */
    private static Reply resetPassword(Request request, State state) {
        String login = decode((String) request.jsonObject().get("login"));
        User user = state.userOfEmail(login);
        if (user != null) user.passwordResetRequests++;
        return Reply.json(Map.of("RequestAccountRestoreResult", user != null ? 1 : 0));
    }

    /** Marks the social network connected or not in the user's profile. */
    @SuppressWarnings("unchecked")
    private static Reply network(Request request, State state, String networkState) {
        User user = state.requireValidUser(request.param("uid"));
        Object name = request.jsonObject().get("network");
        List<Object> networks = (List<Object>) user.profile().get("network");
        networks.removeIf(network -> ((Map<String, Object>) network).get("name").equals(name));
        networks.add(new LinkedHashMap<>(Map.of("name", name, "state", networkState)));
        return Reply.json(Map.of("network", name, "state", networkState));
    }

    /** The app's Cryptography.encryptString: Base64 of the UTF-8 text. */
    static String decode(String value) {
        return value == null ? null
                : new String(java.util.Base64.getDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
    }
}
