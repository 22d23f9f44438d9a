// Stand-in for the app's backend (tests and the start command): everything the server keeps in
// memory. Handlers run holding this object's lock; the public methods take it too, so tests may
// call them from any thread. It outlives StubServer.stop()/start(), as a real backend's data would.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private long lastUid;

    /** A new user with a fresh uid. */
    public synchronized User createUser() {
        return createUser(null);
    }

    /** A new user with a fresh uid, registered from the given installation (may be null). */
    public synchronized User createUser(String installationId) {
        User user = new User(Long.toString(++lastUid), installationId);
        users.put(user.uid, user);
        return user;
    }

    /** The newest user registered from this installation, or null. */
    public synchronized User userOfInstallation(String installationId) {
        User found = null;
        for (User user : users.values()) {
            if (installationId != null && installationId.equals(user.installationId)) found = user;
        }
        return found;
    }

    /** The user who signed up with this e-mail address, or null. */
    public synchronized User userOfEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equals(user.email)) return user;
        }
        return null;
    }

    /** The server loses this user, as after a reset of its data: its uid then gets a 409. */
    public synchronized void forget(String uid) {
        users.remove(uid);
    }

    /** The user with this uid; an unknown uid gets a 409 (the app then validates). */
    public synchronized User requireValidUser(String uid) {
        return requireUser(uid, 409);
    }

    /** The user with this uid, or null. */
    public synchronized User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    /** The user with this uid; an unknown uid is answered with the given status. */
    public synchronized User requireUser(String uid, int status) {
        User user = user(uid);
        if (user == null) throw new HttpError(status, "unknown user: " + uid);
        return user;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    synchronized void addEvent(Map<String, Object> event) {
        events.add(event);
    }

    /** The analytics events received, in order. */
    public synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    public synchronized void clearEvents() {
        events.clear();
    }

    /** Forgets everything. */
    public synchronized void clear() {
        users.clear();
        events.clear();
        lastUid = 0;
    }
}
