package org.normebex.messenger;

import java.util.UUID;

/** The id of this run of the app: made once per process and handed on when an account logs in. */
public class SessionTracker {

    private static volatile SessionTracker instance;

    private volatile String sessionId = UUID.randomUUID().toString();

    public static SessionTracker getInstance() {
        SessionTracker local = instance;
        if (local == null) {
            synchronized (SessionTracker.class) {
                local = instance;
                if (local == null) {
                    instance = local = new SessionTracker();
                }
            }
        }
        return local;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** A new session begins, as after the account logged out. */
    public void resetSession() {
        sessionId = UUID.randomUUID().toString();
    }
}
