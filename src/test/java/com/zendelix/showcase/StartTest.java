/*
 * Starts the OAApplication that Robolectric creates for each test and checks what its start sets
 * up. This covers the API server and country, loggers, notification channels and default
 * preferences, the map and bitmap loader, cache clearing, service restarts, content preloading and
 * developer switches. The helpers write default preferences by resource key and read the shared
 * SDK configuration. Most tests change a preference or the system state, call one of the
 * application's methods and then inspect its effect. The started-service queue, log files and
 * cache directories are where those effects are observed.
 */
package com.zendelix.showcase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.mapbox.mapboxsdk.Mapbox;
import com.zendelix.navigation.R;
import com.zendelix.platform.PlatformServer;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.logging.StackedLogger;
import com.zendelix.sdk.utils.glide.PluggableBitmapCreatorFactory;
import com.zendelix.showcase.buddybeacon.BuddyBeaconService;
import com.zendelix.showcase.content.audioguide.player.AudioGuideService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.UUID;

import app.settings.SettingsFragment;
import core.AppBitmapLoader;
import core.AppLog;
import core.AppServices;
import logging.ErrorLog;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application Robolectric created for this test, cast to the app's own class so its start
     * methods can be called directly.
     */
    private final OAApplication app = (OAApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private String server() {
        return OA.getSharedConfiguration().getApiServer().getValue();
    }

    private String country() {
        return OA.getSharedConfiguration().getCountry();
    }

    /**
     * Takes the next intent from the shadow's queue of started services, or null when no start
     * happened since the last read.
     */
    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Keys are string resources resolved to their text. A Boolean is stored as a boolean and
     * anything else is cast to String. commit() writes at once, so a call right after sees the
     * value.
     */
    private void pref(int key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(app.getString(key), (Boolean) value);
        else editor.putString(app.getString(key), (String) value);
        editor.commit();
    }

    /**
     * Creates the folder if needed and writes a one-byte file, so the file exists for the checks
     * on clearing or discovery.
     */
    private static File touch(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    @Test
    public void startSetsUpServicesLoggersChannelsDefaultsMapAndLoader() {
        assertEquals("platform-api.example.com", server());
        // The shared logger is a StackedLogger of four loggers.
        assertEquals(4, ((StackedLogger) OA.getSharedConfiguration().getLogger()).getLoggers().size());
        assertEquals(6, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
        // The default log priority is stored as a string, just as the settings screen would store
        // it.
        assertEquals("3", prefs.getString(app.getString(R.string.preference_key_app_developer_log_priority), null));
        assertFalse(app.getSharedPreferences("feature_flags", Context.MODE_PRIVATE).getBoolean("enabled", true));
        assertSame(app, Mapbox.getApplicationContext());
        assertTrue(Mapbox.getTileServerOptions().isOfflineEnabled());
        assertTrue(new File(app.getFilesDir(), "skyline").isDirectory());
        assertTrue(new File(app.getFilesDir(), "travel_cache").isDirectory());
        assertTrue(PluggableBitmapCreatorFactory.INSTANCE.getPluggableBitmapLoader() instanceof AppBitmapLoader);
    }

    @Test
    public void apiServerFollowsAccount() {
        // A stored development choice changes the server once the services are set up again.
        pref(R.string.preference_key_app_developer_api_server, app.getString(R.string.preference_value_app_developer_api_server_development));
        app.initPlatformServices();
        String development = server();
        assertNotEquals("platform-api.example.com", development);
        // A signed-in account keeps the server it signed in with.
        assertNotNull(new OAX(app).communityX().user().login("start@example.com", "pw").sync());
        pref(R.string.preference_key_app_developer_api_server, app.getString(R.string.preference_value_app_developer_api_server_production));
        app.initPlatformServices();
        assertEquals(development, server());
    }

    @Test
    public void countryFromNetworkThenSimThenLocale() {
        // The shadow lets the test set the network and SIM country that the application reads.
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setNetworkCountryIso("de");
        // Network country comes first and is returned in upper case, so "de" gives "DE".
        app.applyCountryConfig();
        assertEquals("DE", country());

        // An empty network country falls back to the SIM country.
        telephony.setNetworkCountryIso("");
        telephony.setSimCountryIso("at");
        app.applyCountryConfig();
        assertEquals("AT", country());

        Locale locale = Locale.getDefault();
        try {
            // A null SIM country falls back to the default locale's country.
            telephony.setSimCountryIso(null);
            Locale.setDefault(Locale.FRANCE);
            app.applyCountryConfig();
            assertEquals("FR", country());
            // No SIM country falls back to the locale too; nothing found keeps the country.
            telephony.setSimCountryIso("");
            Locale.setDefault(Locale.ITALY);
            app.applyCountryConfig();
            assertEquals("IT", country());
            // Locale.ITALIAN has no country part, so the lookup finds nothing and the previous
            // "IT" stays.
            Locale.setDefault(Locale.ITALIAN);
            app.applyCountryConfig();
            assertEquals("IT", country());
        } finally {
            // The default locale is global to the JVM, so it is restored even if an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    /** A phone whose network reports a country when the app starts. */
    public static class NetworkCountryApp extends OAApplication {
        @Override
        public void onCreate() {
            shadowOf(getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
            super.onCreate();
        }
    }

    @Test
    @Config(application = NetworkCountryApp.class)
    public void startWithNetworkCountryKeepsLoggers() throws Exception {
        assertEquals("DE", country());
        assertEquals("platform-api.example.com", server());
        // Turns on file logging and support debug, after which one warning must reach both files.
        pref(R.string.preference_key_app_developer_write_log, true);
        SettingsFragment.onSupportDebugChanged(null, true);
        ErrorLog.warn("Start", "kept");
        for (String log : new String[]{"log.txt", "support_log.txt"}) {
            assertTrue(log, new String(Files.readAllBytes(new File(app.getFilesDir(), "logs/" + log).toPath())).contains("kept"));
        }
    }

    @Test
    public void cachesClearedWhenProcessStopsAtMostDaily() throws Exception {
        // Seeds one file in each of five cache locations under the cache and files folders.
        File[] caches = {
                touch(app.getCacheDir(), "image"),
                touch(new File(app.getCacheDir(), "oax"), "tree.json"),
                touch(new File(app.getFilesDir(), "tile_cache"), "tile"),
                touch(new File(app.getFilesDir(), "travel_cache"), "times"),
                touch(new File(app.getFilesDir(), "skyline"), "panorama")};
        // Runs the manifest's startup initializers, which the cache clearing relies on.
        Robolectric.setupContentProvider(InitializationProvider.class);
        backgroundApp();
        // Every seeded file must disappear after the first background.
        Await.until(() -> { for (File f : caches) if (f.exists()) return false; return true; });

        // A second background within a day leaves the caches.
        File image = touch(app.getCacheDir(), "image");
        backgroundApp();
        // No state can be polled for something that should not happen, so the test waits briefly
        // and then checks that the new image file survived.
        Thread.sleep(200);
        assertTrue(image.exists());
    }

    /**
     * Takes an activity through setup, pause and stop, then advances the main looper by a second
     * so that callbacks posted with a delay while stopping also run.
     */
    private void backgroundApp() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void beaconRestartedWhenRequested() {
        // The fine location permission and a stored request are enough to restart the beacon with
        // its start action.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pref(R.string.preference_key_buddy_beacon_requested, true);
        app.restartBuddyBeaconIfNeeded();
        Intent intent = nextService();
        assertEquals(BuddyBeaconService.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_beacon_start", intent.getAction());
    }

    @Test
    public void beaconNeedsPermissionRequestAndNotRunning() {
        pref(R.string.preference_key_buddy_beacon_requested, true);
        // Without a location permission nothing is started.
        app.restartBuddyBeaconIfNeeded();
        assertNull(nextService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        pref(R.string.preference_key_buddy_beacon_requested, false);
        app.restartBuddyBeaconIfNeeded();
        assertNull(nextService());

        // Starts a real instance of the service, and destroys it in finally so that it does not
        // outlive the test.
        ServiceController<BuddyBeaconService> running = Robolectric.buildService(BuddyBeaconService.class).create().startCommand(0, 0);
        try {
            app.restartBuddyBeaconIfNeeded();
            assertNull(nextService());
        } finally {
            running.destroy();
        }
    }

    @Test
    public void audioGuideRestartedWhenEnabledAndAvailable() throws Exception {
        pref(R.string.preference_key_audio_guide_enabled, true);
        app.restartAudioGuideIfNeeded();
        // Enabled alone is not enough; the start also needs a file in the audio guide folder.
        assertNull(nextService()); // no audio files

        touch(new File(app.getFilesDir(), "audioguide"), "track.mp3");
        app.restartAudioGuideIfNeeded();
        // Once a track exists, the guide service is started with its start action.
        Intent intent = nextService();
        assertEquals(AudioGuideService.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_audio_guide_start", intent.getAction());

        // Turning the preference off stops further restarts even though the track is still there.
        pref(R.string.preference_key_audio_guide_enabled, false);
        app.restartAudioGuideIfNeeded();
        assertNull(nextService());
    }

    @Test
    public void preloadLoadsContentIntoSdkCache() {
        // Content keys the preload is expected to fetch. Each one gets a JSON array holding a
        // random marker, so the test can tell fresh data from older data.
        String[] keys = {"routing/tree/TOUR", "routing/tree/TRACK", "project/contentTypes", "platformData/waypointIcons",
                "platformData/trackStatsCategories", "category/tree/FACILITY", "cms/communityAddon/responsibles"};
        String marker = UUID.randomUUID().toString();
        for (String key : keys) {
            PlatformServer.get(app).putContent(key, "[\"" + marker + "\"]");
        }
        // Clearing the cache first ensures the files found later were written by this preload.
        new OAX(app).clearCache();
        OAApplication.preloadContent(app);
        File cache = new File(app.getCacheDir(), "oax");
        Await.until(() -> {
            for (String key : keys) {
                try {
                    // Each key is cached under its path with slashes turned into underscores plus
                    // ".json", so "routing/tree/TOUR" becomes "routing_tree_TOUR.json". A missing
                    // file counts as not yet done.
                    if (!new String(Files.readAllBytes(new File(cache, key.replace('/', '_') + ".json").toPath())).contains(marker)) return false;
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void developerModeAndLogSwitchesFromPreferences() throws Exception {
        // Developer mode is read from preferences on each call, so setting the preference turns it
        // on without a restart.
        assertFalse(app.appServices.isDeveloperMode());
        pref(R.string.preference_key_app_developer_mode, true);
        assertTrue(app.appServices.isDeveloperMode());

        File log = new File(app.getFilesDir(), "logs/log.txt");
        assertEquals(Log.DEBUG, AppServices.getLogPriority());
        AppLog.info("off");
        // With file logging off, even an info message creates no log file.
        assertFalse(log.exists());

        pref(R.string.preference_key_app_developer_write_log, true);
        // After the priority is raised to WARN, info is filtered out and the warning is written.
        pref(R.string.preference_key_app_developer_log_priority, String.valueOf(Log.WARN));
        AppLog.info("below");
        ErrorLog.warn("Start", "written");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("written"));
        assertFalse(text.contains("below"));

        // A value that is not a number keeps the last valid priority, here WARN.
        pref(R.string.preference_key_app_developer_log_priority, "x");
        assertEquals(Log.WARN, AppServices.getLogPriority());
    }
}
