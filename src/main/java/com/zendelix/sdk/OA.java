/*
 * Keeps one process-wide Configuration in a volatile static field, so a value set on one thread is
 * seen by readers on others; it is null until set.
 */
package com.zendelix.sdk;

import androidx.annotation.Nullable;

/** Holds the configuration shared by the whole app. */
public final class OA {

    private static volatile Configuration sharedConfiguration;

    private OA() {
    }

    public static void setSharedConfiguration(Configuration configuration) {
        sharedConfiguration = configuration;
    }

    @Nullable
    public static Configuration getSharedConfiguration() {
        return sharedConfiguration;
    }
}
