package com.we.sdk.core.internal.session;

import java.util.UUID;

/**
 * The SDK's current session; clear() ends it and the next one starts with a new id.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private String sessionId = UUID.randomUUID().toString();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the instance; a fresh random UUID starts the next session.
     */
    public synchronized void clear() {
        sessionId = UUID.randomUUID().toString();
    }
}
