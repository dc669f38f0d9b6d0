package com.zendelix.showcase;

/** The showcase part of the app start. */
public final class ShowcaseStarter {

    private ShowcaseStarter() {
    }

    public static void start(OAApplication application) {
        // Content warm-up: fills the SDK cache in the background.
        OAApplication.preloadContent(application);
    }
}
