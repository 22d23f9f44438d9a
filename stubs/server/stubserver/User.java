// Stand-in for the app's backend (tests and the start command): one user's server-side state.
// Endpoints add the fields they keep (profile, saved lists, ...).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class User {

    public final String uid;
    public final String installationId;
    public String email;
    int sessions;
    /** Each POST /v5/purchase body, with its "result" (see Purchases). */
    public final List<Map<String, Object>> purchases = Collections.synchronizedList(new ArrayList<>());
    private Map<String, Object> profile;

    User(String uid, String installationId) {
        this.uid = uid;
        this.installationId = installationId;
    }

    /** The v4 profile, made on first use (see Profiles). */
    public synchronized Map<String, Object> profile() {
        if (profile == null) profile = Profiles.newProfile();
        Purchases.expire(profile);
        return profile;
    }
}
