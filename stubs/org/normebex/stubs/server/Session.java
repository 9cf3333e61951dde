package org.normebex.stubs.server;

/** One client connection, known by its auth key id: who it is signed in as, if anyone. */
class Session {

    final ServerState state;
    final long connection;
    /** The signed-in user, 0 when none. */
    int userId;
    /** A user who passed the code step and still owes the two-step password. */
    int passwordPendingUserId;
    String recoveryCode;
    long authorizationHash;

    Session(ServerState state, long connection) {
        this.state = state;
        this.connection = connection;
    }

    ServerState.Account requireUser() {
        ServerState.Account account = userId == 0 ? null : state.accounts.get(userId);
        if (account == null) {
            throw new MessengerServer.Failure(401, "AUTH_KEY_UNREGISTERED");
        }
        account.lastSeen = ServerState.now();
        return account;
    }
}
