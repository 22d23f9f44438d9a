// Stand-in for the app's backend (tests and the start command): one user's server-side state.
// Endpoints add the fields they keep (profile, saved lists, ...).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class User {

    public final String uid;
    public final String installationId;
    public String email;
    public String password;
    /** Password reset mails asked for this account's e-mail. */
    public int passwordResetRequests;
    int sessions;
    /** Each POST /v5/purchase body, with its "result" (see Purchases). */
    public final List<Map<String, Object>> purchases = Collections.synchronizedList(new ArrayList<>());
    /** The push token of each of the user's installations (see Push). */
    public final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** The pushed articles the user disliked from a notification (see Push). */
    public final List<Long> pushDislikes = new ArrayList<>();
    private Map<String, Object> profile;
    /** PIN sign-in (Pins): the PIN this device shows, who confirmed it, wrong PINs this user sent. */
    String pin;
    String pinConfirmedBy;
    int pinAttempts;
    private final List<Map<String, String>> impressions = new ArrayList<>();
    /** Article ids by list ("saved", "liked", "shared") and the disliked ones (see Saved). */
    public final Map<String, Set<Long>> marks = new HashMap<>();
    public final Set<Long> disliked = new TreeSet<>();
    /** The invitation tokens of the users who accepted this user's invitation, in order (see Invitations). */
    public final List<String> invitees = new ArrayList<>();

    User(String uid, String installationId) {
        this.uid = uid;
        this.installationId = installationId;
    }

    /** The v4 profile, made on first use (see Profiles). */
    public synchronized Map<String, Object> profile() {
        if (profile == null) {
            profile = Profiles.newProfile();
            profile.put("invitationToken", Invitations.token(uid));
        }
        Purchases.expire(profile);
        return profile;
    }

    synchronized void addImpression(String code, String attributes) {
        impressions.add(Map.of("code", code, "attributes", attributes));
    }

    /** The promo impressions received (code, attributes such as "Ac:0"), in order. */
    public synchronized List<Map<String, String>> impressions() {
        return new ArrayList<>(impressions);
    }
}
