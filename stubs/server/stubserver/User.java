// Stand-in for the app's backend (tests and the start command): one user's server-side state.
// Endpoints add the fields they keep (profile, saved lists, ...).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
    private Map<String, Object> profile;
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
        return profile;
    }
}
