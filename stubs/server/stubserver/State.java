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
        User user = new User(Long.toString(++lastUid));
        users.put(user.uid, user);
        return user;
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
