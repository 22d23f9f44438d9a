// Stand-in for the app's backend (tests and the start command): invitations. Each user's profile
// has the token of its invitation links; a user who names a token (profile update inviter/update)
// gets that user as its inviter, and the inviter's home feed then offers the accepted-invitation
// card the app asks for.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Invitations {

    private Invitations() {
    }

    /** The token of the user's invitation links. */
    static String token(String uid) {
        return "invite-" + uid;
    }

    /** The invitee accepts the invitation of the token's user: that user, as the profile's "inviter"; 400 for an unknown token. */
    static Map<String, Object> accept(User invitee, String token) {
        for (User inviter : StubServer.get().state().users()) {
            if (inviter != invitee && token(inviter.uid).equals(token)) {
                inviter.invitees.add(token(invitee.uid));
                Map<String, Object> found = new LinkedHashMap<>();
                Object fullname = inviter.profile().get("fullname");
                found.put("name", inviter.email != null ? inviter.email : inviter.uid);
                if (fullname != null) found.put("fullname", fullname);
                if (inviter.email != null) found.put("email", inviter.email);
                return found;
            }
        }
        throw new HttpError(400, "unknown invitation token: " + token);
    }

    /** The home's first page: the invite card and the card of the newest accepted invitation, when the app asks for them. */
    static void addCards(Request request, User user, List<Object> items) {
        for (String type : request.query("include_types", "").split(",")) {
            if (type.equals("invite_card")) {
                items.add(0, new LinkedHashMap<>(Map.of("item_type", type)));
            } else if (type.equals("invite_accepted_card") && !user.invitees.isEmpty()) {
                items.add(0, new LinkedHashMap<>(Map.of("item_type", type,
                        "invitee_token", user.invitees.get(user.invitees.size() - 1))));
            }
        }
    }
}
