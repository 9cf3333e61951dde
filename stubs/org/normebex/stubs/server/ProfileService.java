package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

/** The signed-in user's own profile: name and bio. */
class ProfileService {

    static final int ABOUT_MAX_LENGTH = 70;

    private final MessengerServer server;

    ProfileService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC.UpdateProfileRequest.class, (s, r) -> updateProfile(s.requireUser(), (TLRPC.UpdateProfileRequest) r));
    }

    /** Keeps the new name and bio (a null bio leaves it as it was) and answers with the user as its owner sees it. */
    private TLObject updateProfile(ServerState.Account me, TLRPC.UpdateProfileRequest req) {
        String first = req.first_name == null ? "" : req.first_name.trim();
        String last = req.last_name == null ? "" : req.last_name.trim();
        if (first.isEmpty() && last.isEmpty()) {
            throw new MessengerServer.Failure(400, "FIRSTNAME_LASTNAME_EMPTY");
        }
        if (req.about != null && req.about.length() > ABOUT_MAX_LENGTH) {
            throw new MessengerServer.Failure(400, "ABOUT_TOO_LONG");
        }
        me.firstName = first;
        me.lastName = last;
        if (req.about != null) {
            me.about = req.about;
        }
        return Converters.user(me, me);
    }
}
