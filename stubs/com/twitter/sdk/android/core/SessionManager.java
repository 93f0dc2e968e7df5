// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): SessionManager, the active session kept in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T extends TwitterSession> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
