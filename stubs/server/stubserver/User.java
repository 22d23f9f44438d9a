// Stand-in for the app's backend (tests and the start command): one user's server-side state.
// Endpoints add the fields they keep (profile, saved lists, ...).
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class User {

    public final String uid;
    public final String installationId;
    public String email;
    int sessions;
    private Map<String, Object> profile;
    /** Article ids by list ("saved", "liked", "shared") and the disliked ones (see Marks). */
    public final Map<String, Set<Long>> marks = new HashMap<>();
    public final Set<Long> disliked = new TreeSet<>();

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
