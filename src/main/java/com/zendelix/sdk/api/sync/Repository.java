package com.zendelix.sdk.api.sync;

/** A synced store of platform data. */
public final class Repository {

    private Repository() {
    }

    public enum Type {
        USER_PROFILE
    }
}
