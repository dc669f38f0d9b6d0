/*
 * Immutable record of one authenticated session: the token, the user's name and ids, and when
 * authentication last happened. All values are fixed at construction and have getters only.
 */
package com.zendelix.sdk.objects.community.authentication;

/** A signed-in session on the platform. */
public class Session {

    private final String token;
    private final String username;
    private final String userId;
    private final String accountId;
    private final long lastAuthenticationAt;

    /**
     * No argument is checked, so null strings are stored as given. lastAuthenticationAt uses the
     * epoch-millisecond unit that its getter reports.
     */
    public Session(String token, String username, String userId, String accountId, long lastAuthenticationAt) {
        this.token = token;
        this.username = username;
        this.userId = userId;
        this.accountId = accountId;
        this.lastAuthenticationAt = lastAuthenticationAt;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    /** Milliseconds since the epoch. */
    public long getLastAuthenticationAt() {
        return lastAuthenticationAt;
    }
}
