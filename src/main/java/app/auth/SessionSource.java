package app.auth;

import kotlinx.coroutines.flow.Flow;

/**
 * Minimal dependency for code that needs to observe session changes.
 */
public interface SessionSource {

    /** Stream of session changes. */
    Flow<AuthSession> getSessionFlow();
}
