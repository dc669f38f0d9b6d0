package com.zendelix.sdk.api.sync;

import com.zendelix.sdk.objects.ooi.verbose.User;

public final class Utils {

    private Utils() {
    }

    /** The id the platform backend knows the user by. */
    public static String getBackendId(User user) {
        return user.getId();
    }
}
