package com.zendelix.sdk.api.sync;

/** What caused a sync request. */
public enum SyncTrigger {
    USER
}
