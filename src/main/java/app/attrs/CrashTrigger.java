package app.attrs;

/** Crashes the app on purpose, to test crash handling (developer command). */
public final class CrashTrigger {

    private CrashTrigger() {
    }

    public static void crash() {
        throw new RuntimeException("Crash triggered from the developer settings");
    }
}
