package com.zendelix.sdk;

/** The image request manager handed to detail modules; the app has no image loading of its own here. */
public interface GlideRequests {
}
