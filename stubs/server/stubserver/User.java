// Stand-in for the app's backend (tests and the start command): one user's server-side state.
// Endpoints add the fields they keep (profile, saved lists, ...).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class User {

    public final String uid;
    public final String installationId;
    public String email;
    int sessions;
    /** The push token of each of the user's installations (see Push). */
    public final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** The pushed articles the user disliked from a notification (see Push). */
    public final List<Long> pushDislikes = new ArrayList<>();
    private Map<String, Object> profile;

    User(String uid, String installationId) {
        this.uid = uid;
        this.installationId = installationId;
    }

    /** The v4 profile, made on first use (see Profiles). */
    public synchronized Map<String, Object> profile() {
        if (profile == null) profile = Profiles.newProfile();
        return profile;
    }
}
