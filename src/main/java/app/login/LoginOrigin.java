package app.login;

/** Where a sign-in was started; COMMUNITY syncs the community data after signing in. */
public enum LoginOrigin {
    COMMUNITY
}
