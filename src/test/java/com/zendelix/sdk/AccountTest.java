/*
 * Runs account sign-in, sign-out, deletion and sync settings against the SDK in Robolectric. Each
 * test instance uses a random e-mail address, so a test starts with an address that is not yet in
 * use. The first login with that address yields a session, which the later calls reuse.
 */
package com.zendelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;


import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.RepositoryManager.BoolSyncSetting;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.objects.community.authentication.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Random per test instance, so accounts from one test do not carry into another.
     */
    private final String email = UUID.randomUUID() + "@example.org";

    /**
     * A new OAX is built on each call, so the assertions show that state such as the active
     * session outlives a single API instance.
     */
    private OAX.UserApi user() {
        return new OAX(app).communityX().user();
    }

    /** Sign-in keeps the session for later API instances; wrong password and unknown token are refused. */
    @Test
    public void signInKeepsSessionAndRefusesBadCredentials() {
        Session session = user().login(email, "secret").sync();
        assertNotNull(session);
        // The token is read through community() on yet another instance and still matches the
        // session that login returned.
        assertEquals(session.getToken(), new OAX(app).community().user().getActiveSession().getToken());
        assertNotNull(user().canAutoLogin().sync());
        assertEquals(session.getUserId(), user().autoLogin().sync().getUserId());
        assertEquals(email, user().loadProfile().sync().getContact().getEmail());
        // A refused login or token check answers null instead of throwing.
        assertNull(user().login(email, "guess").sync());
        assertNull(user().validateToken(email, "not-a-token").sync());
        assertEquals(session.getUserId(), user().validateToken(email, session.getToken()).sync().getUserId());
    }

    /** Logging out ends the session and revokes its token; deleting the profile removes it and signs out. */
    @Test
    public void logoutAndDeleteProfileEndTheSession() {
        Session first = user().login(email, "secret").sync();
        // Logout goes through RepositoryManager, yet the user API sees its effect at once.
        RepositoryManager.instance(app).logoutUser().sync();
        assertNull(user().getActiveSession());
        assertNull(user().canAutoLogin().sync());
        // The token from before logout no longer validates.
        assertNull(user().validateToken(email, first.getToken()).sync());

        Session second = user().login(email, "secret").sync();
        assertNotNull(user().deleteProfile().sync());
        assertNull(user().getActiveSession());
        assertNull(user().validateToken(email, second.getToken()).sync());
        // Signing in again after deletion yields a new user id, even with a different password, so
        // the deleted account is not restored.
        assertFalse(second.getUserId().equals(user().login(email, "other").sync().getUserId()));
    }

    /** The sync settings persist; the sync log is written only while WRITE_SYNC_LOG_TO_FILE is on. */
    @Test
    public void syncSettingsAndSyncLog() throws Exception {
        RepositoryManager manager = RepositoryManager.instance(app);
        // SYNC_IMAGES_WITH_MOBILE_DATA is checked at the end through a fresh instance() call to
        // show that it was stored.
        manager.set(BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA, true);
        manager.set(BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE, false);
        // Logged while file logging is off, so "hidden" must never reach the file.
        manager.getSyncLogger().log(Log.INFO, "Sync", "hidden");
        manager.set(BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE, true);
        manager.getSyncLogger().log(Log.INFO, "Sync", "shown");
        manager.requestCommunitySync();
        File log = FileLogger.getLogFile(app, ((FileLogger) manager.getSyncLogger()).getLogFileName());
        // The log holds exactly two lines: "shown" and then the entry written by the community
        // sync request. The wait polls because that sync runs in the background.
        Await.until(() -> lines(log).size() == 2);
        assertTrue(lines(log).get(0).endsWith("shown"));
        assertTrue(lines(log).get(1).contains("COMMUNITY"));
        assertTrue(RepositoryManager.instance(app).get(BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA));
    }

    /**
     * Returns an empty list if the file cannot be read, for example before it exists, so the
     * polling in Await keeps waiting instead of failing.
     */
    private static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (Exception e) {
            return List.of();
        }
    }
}
