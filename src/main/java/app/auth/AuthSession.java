package app.auth;

/**
 * A signed-in session, as AuthProvider and SessionSource stream it.
 */
public interface AuthSession {
}
