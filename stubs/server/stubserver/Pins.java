// Stand-in for the app's backend (tests and the start command): signing a device in by PIN.
// The device (a TV) asks for a PIN and shows it; a signed-in phone confirms it for its user; the
// device then authorizes the PIN and gets that user's uid. Each user comes in the N360-USER header.
package stubserver;

import java.util.Map;
import java.util.Random;

final class Pins {

    /** Wrong PINs a user may confirm before being refused with 429. */
    private static final int MAX_ATTEMPTS = 5;

    private static final Random random = new Random();

    static void routes(Router router) {
        router.get("/v4/pin", Pins::issue)
                .post("/v4/pin/confirm", Pins::confirm)
                .post("/v4/pin/authorize", Pins::authorize);
    }

    /** A new six-digit PIN for the asking device, unused by any other device. */
    private static Reply issue(Request request, State state) {
        User device = state.requireValidUser(request.header("N360-USER"));
        String pin;
        do {
            pin = String.format("%06d", random.nextInt(1_000_000));
        } while (deviceOf(state, pin) != null);
        device.pin = pin;
        device.pinConfirmedBy = null;
        return Reply.json(Map.of("pin", pin));
    }

    /** The asking user confirms a PIN a device shows: 464 for a PIN no device shows, 429 after too many. */
    private static Reply confirm(Request request, State state) {
        User user = state.requireValidUser(request.header("N360-USER"));
        if (user.pinAttempts >= MAX_ATTEMPTS) throw new HttpError(429, "too many attempts");
        User device = deviceOf(state, pin(request));
        if (device == null) {
            user.pinAttempts++;
            throw new HttpError(464, "no device shows this pin");
        }
        user.pinAttempts = 0;
        device.pinConfirmedBy = user.uid;
        return Reply.json(Map.of());
    }

    /** The device's own PIN, once confirmed, gives the confirming user's uid (once); 403 before. */
    private static Reply authorize(Request request, State state) {
        User device = state.requireValidUser(request.header("N360-USER"));
        String pin = pin(request);
        if (!pin.equals(device.pin)) throw new HttpError(400, "not this device's pin");
        if (device.pinConfirmedBy == null) throw new HttpError(403, "pin not confirmed yet");
        String uid = device.pinConfirmedBy;
        device.pin = null;
        device.pinConfirmedBy = null;
        return Reply.json(Map.of("uid", uid));
    }

    private static String pin(Request request) {
        Object pin = request.jsonObject().get("pin");
        if (!(pin instanceof String)) throw new HttpError(400, "pin must be a string");
        return (String) pin;
    }

    private static User deviceOf(State state, String pin) {
        for (User user : state.users()) {
            if (pin.equals(user.pin)) return user;
        }
        return null;
    }
}
