package app.auth;

import kotlinx.coroutines.flow.Flow;

/**
 * Unified auth API for the app.
 */
public interface AuthProvider {

    /** Current access token for API calls. */
    String getAccessToken();

    /** Stream of session changes. */
    Flow<AuthSession> getSessionFlow();

    /** Register a listener. */
    void addListener(AuthListener listener);

    /**
     * Undoes addListener for the given listener.
     */
    void removeListener(AuthListener listener);
}
