package org.normebex.messenger;

import java.util.UUID;

/** The id of this run of the app: made once per process and handed on when an account logs in. */
public class SessionTracker {

    private static volatile SessionTracker instance;

    private final String sessionId = UUID.randomUUID().toString();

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
}
