package app.auth;

public interface Authenticator {

    /**
     * Current authentication state of the user.
     *
     * @return Current authentication state of the user
     */
    AuthChangeEvent getState();

    /**
     * ID of the authenticated user
     *
     * @return The user ID
     */
    String getUserId();
    /**
     * The four states getState can report, from sign-in to sign-out.
     */
    enum AuthChangeEvent {
        SIGNED_IN,
        TOKEN_UPDATED,
        TOKEN_INVALID,
        SIGNED_OUT
    }
}
