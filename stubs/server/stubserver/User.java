// Stand-in for the app's backend (tests and the start command): one user's server-side state.
// Endpoints add the fields they keep (profile, saved lists, ...).
package stubserver;

public final class User {

    public final String uid;

    User(String uid) {
        this.uid = uid;
    }
}
