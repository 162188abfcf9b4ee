package app.auth;

/**
 * Listens to AuthProvider's session changes.
 */
public interface AuthListener {
}
