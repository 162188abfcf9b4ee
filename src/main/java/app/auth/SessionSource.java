package app.auth;

import yb.l_2;

/**
 * Minimal dependency for code that needs to observe session changes.
 */
public interface SessionSource {

    /** Stream of session changes. */
    l_2<AuthSession> getSessionFlow();
}
