/*
 * Drives the settings screens through MainActivity under Robolectric and checks what they change
 * outside the preferences: files written and deleted, share intents, clipboard text, toasts,
 * dialogs and library settings. Each test reaches a screen through open, which builds the activity
 * on first use and then shows a settings parent for the given key in the module pane. Helpers find
 * preferences by their string key and drain the main looper, so posted work has run before the
 * assertions. change mirrors a preference dialog, which stores a value only when the change
 * listener accepts it. The DmsSwitch shadow lets one test set a single boolean resource.
 */
package app.settings;

import static com.zendelix.navigation.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.zendelix.navigation.R;
import com.zendelix.sdk.Configuration.ApiServer;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.showcase.MainActivity;
import com.zendelix.showcase.trackrecorder.TrackRecorderService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import app.travel.BaseWebFragment;
import testing.Await;
import testing.LibrarySingletons;

/** Storage logs, developer and info settings, as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeveloperTest {

    /**
     * Key of the developer screen, passed to open to show that screen directly instead of reaching
     * it through the root.
     */
    private static final int DEV = preference_key_app_developer_mode_screen;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences the settings fragments read; flag writes into them before a screen is
     * opened.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Built by open on first use and kept for the rest of the test, so later open calls show new
     * fragments on the same activity.
     */
    private MainActivity activity;

    /** These keep the folders of an earlier test's app. */
    @Before
    public void forgetSingletons() throws Exception {
        LibrarySingletons.reset();
    }

    private SettingsParentFragment parent() {
        // The settings parent now in the module pane; the cast fails if another kind of fragment
        // was shown there last.
        return (SettingsParentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.module_pane);
    }

    /** Shows the screen of the key (0: root). */
    private SettingsFragment open(int key) {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Key 0 opens the root by passing a null screen key; any other key is resolved to its
        // string first.
        activity.showFragment(SettingsParentFragment.newInstance(key == 0 ? null : app.getString(key)), null);
        // The fragment transaction runs on the main looper, so it is drained before the child
        // settings fragment is looked up.
        idle();
        return parent().getSettingsFragment();
    }

    /**
     * The generic return lets callers assign to ListPreference or EditTextPreference without a
     * cast; a wrong type fails at the assignment and an unknown key gives null.
     */
    private <T extends Preference> T pref(SettingsFragment f, int key) {
        return f.findPreference(app.getString(key));
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as fragment transactions and
        // dialogs shown by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void flag(int key, boolean on) {
        // commit writes synchronously, so the value is stored before the next step opens a screen.
        prefs.edit().putBoolean(app.getString(key), on).commit();
    }

    /** As the preference dialog does: stored only when the listener accepts it. */
    private static boolean change(Preference p, String value) {
        // When the listener rejects the value nothing is stored and false is returned, which the
        // command test relies on.
        boolean accepted = p.callChangeListener(value);
        // Only list and text preferences hold a value here; other preference types are only passed
        // to the listener.
        if (accepted && p instanceof ListPreference) ((ListPreference) p).setValue(value);
        if (accepted && p instanceof EditTextPreference) ((EditTextPreference) p).setText(value);
        // Work posted by the listener, such as new summaries or toasts, runs before the caller
        // asserts.
        idle();
        return accepted;
    }

    private Intent shared() {
        // A share starts a chooser whose wrapped intent, under EXTRA_INTENT, carries the MIME
        // type; getNextStartedActivity consumes the recorded intent, so each call reads the next
        // share.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private AlertDialog dialog(String tag) {
        // Dialogs shown by the settings are child fragments of the parent, found by tag; an
        // unknown tag raises NullPointerException.
        return (AlertDialog) ((DialogFragment) parent().getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the body text from the platform's standard message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String clip() {
        // Text of the first item of the primary clip; throws if nothing has been copied.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void storageLogsAndGpsTracks() throws Exception {
        // The three switches are stored as on before the screen opens, so the first click on any
        // of them below turns it off.
        flag(preference_key_app_general_activate_sync_debug, true);
        flag(preference_key_app_general_activate_support_debug, true);
        flag(preference_key_app_tracking_gps_debugging_enabled, true);
        // Two empty CSV files under the external tracks folder are what the export dialog should
        // list and what leaving the screen should delete.
        File tracks = new File(app.getExternalFilesDir(null), "tracks");
        tracks.mkdirs();
        new File(tracks, "a.csv").createNewFile();
        new File(tracks, "b.csv").createNewFile();
        SettingsFragment f = open(preference_key_app_storage_screen);

        // Before any log, sharing says there is none yet
        pref(f, preference_key_app_general_show_sync_debug).performClick();
        assertEquals("There is no sync log available yet. Please start syncing...", ShadowToast.getTextOfLatestToast());
        pref(f, preference_key_app_general_show_support_debug).performClick();
        assertEquals("There is no support log available yet. Please try again later...", ShadowToast.getTextOfLatestToast());

        // Sync log: the switch sets the repository setting; the written log is shared
        RepositoryManager repository = RepositoryManager.instance(app);
        Preference sync = pref(f, preference_key_app_general_activate_sync_debug);
        // Started on, so this click writes false to the repository setting and the next one writes
        // true again.
        sync.performClick();
        assertFalse(repository.get(RepositoryManager.BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE));
        sync.performClick();
        assertTrue(repository.get(RepositoryManager.BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE));
        File syncLog = new File(app.getFilesDir(), "logs/sync_log.txt");
        // The log file is written as a result of the sync, so the test waits for it to exist
        // before sharing it.
        repository.requestCommunitySync();
        Await.until(syncLog::exists);
        pref(f, preference_key_app_general_show_sync_debug).performClick();
        assertEquals("text/plain", shared().getType());

        // Support log: switches the support file logger, not the confidential log
        Preference support = pref(f, preference_key_app_general_activate_support_debug);
        Logger log = OA.getSharedConfiguration().getLogger();
        File supportLog = new File(app.getFilesDir(), "logs/support_log.txt");
        // Two clicks take the switch from on to off and back to on, so the error below is written
        // to support_log.txt.
        support.performClick();
        support.performClick();
        log.log(Log.ERROR, "T", "on");
        assertTrue(supportLog.exists());
        // A null for log.txt shows that the support switch did not also turn on the developer log.
        assertNull(FileLogger.getLogFile(app, "log.txt"));
        support.performClick();
        // With the logger off, the length is taken before a further error and must not grow;
        // comparing length avoids depending on the file's content.
        long length = supportLog.length();
        log.log(Log.ERROR, "T", "off");
        assertEquals(length, supportLog.length());
        pref(f, preference_key_app_general_show_support_debug).performClick();
        assertEquals("text/plain", shared().getType());

        // GPS CSV export: the dialog lists the CSV files, the chosen one is shared
        pref(f, preference_key_app_tracking_recorded_gps_csv).performClick();
        idle();
        AlertDialog export = dialog("gps_recording_entries");
        // The two rows are a.csv and b.csv from the tracks folder.
        assertEquals(2, export.getListView().getCount());
        // Row 0 is selected with a null view, then the positive button shares it.
        export.getListView().performItemClick(null, 0, 0);
        export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("text/csv", shared().getType());

        // Leaving with both switched off deletes the sync log and the tracks
        pref(f, preference_key_app_tracking_gps_debugging_enabled).performClick();
        sync.performClick();
        // Popping the back stack leaves the storage screen; the deletions are checked only after
        // the looper is drained.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertFalse(syncLog.exists());
        assertEquals(0, tracks.list().length);
    }

    @Test
    public void developerScreen() throws Exception {
        // Developer mode is stored as on so the root shows the developer entry.
        flag(preference_key_app_developer_mode, true);
        pref(open(0), DEV).performClick();
        idle();
        // The click navigates inside the parent, so after idling the parent's settings fragment is
        // the developer screen.
        SettingsFragment f = parent().getSettingsFragment();

        // Device statistics, copied by the dialog's copy button
        pref(f, preference_key_app_developer_show_device_statistics).performClick();
        idle();
        AlertDialog stats = dialog("device_statistics");
        String text = message(stats);
        assertTrue(text.contains("Model: "));
        // The negative button copies here; the clipboard must then hold exactly the dialog's
        // message.
        stats.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(text, clip());

        // Log writing enables priority and sharing; the log is shared as text and deleted
        ListPreference priority = pref(f, preference_key_app_developer_log_priority);
        Preference send = pref(f, preference_key_app_developer_send_log);
        assertFalse(send.isEnabled());
        pref(f, preference_key_app_developer_write_log).performClick();
        assertTrue(send.isEnabled() && priority.isEnabled());
        // Priority values are android.util.Log levels: the default summary reads Debug, and value
        // 6, Log.ERROR, reads Error.
        assertEquals("Debug", priority.getSummary());
        change(priority, "6");
        assertEquals("Error", priority.getSummary());
        Logger log = OA.getSharedConfiguration().getLogger();
        File logFile = new File(app.getFilesDir(), "logs/log.txt");
        // With priority 6 a WARN message, level 5, is below the threshold and creates no file; the
        // ERROR message, level 6, creates logs/log.txt.
        log.log(Log.WARN, "T", "dropped");
        assertFalse(logFile.exists());
        log.log(Log.ERROR, "T", "kept");
        send.performClick();
        assertEquals("text/plain", shared().getType());
        pref(f, preference_key_app_developer_delete_log).performClick();
        // With only log files in it, the whole logs folder is removed.
        assertFalse(logFile.getParentFile().exists());
        // A file of unknown type in the folder is left out of sharing and deleting
        log.log(Log.ERROR, "T", "kept");
        // A one-byte file with an unknown extension sits beside the new log; sharing still gives
        // plain text, and deleting removes log.txt but keeps this file.
        File dump = new File(logFile.getParentFile(), "crash.dmp");
        Files.write(dump.toPath(), new byte[]{1});
        send.performClick();
        assertEquals("text/plain", shared().getType());
        pref(f, preference_key_app_developer_delete_log).performClick();
        assertFalse(logFile.exists());
        assertTrue(dump.exists());

        // Make track longer: the running recorder's track leads back to its start
        ServiceController<TrackRecorderService> recorder = Robolectric.buildService(TrackRecorderService.class).create().startCommand(0, 1);
        File track = new File(app.getExternalFilesDir(null), "tracks").listFiles()[0];
        // Two rows whose first columns are 10 and 20 are appended after the recorder's own first
        // line.
        Files.write(track.toPath(), "10,1,2,3\n20,4,5,6\n".getBytes(), StandardOpenOption.APPEND);
        pref(f, preference_key_app_developer_make_track_longer).performClick();
        recorder.destroy();
        List<String> lines = Files.readAllLines(track.toPath());
        // Worked example: after 10,1,2,3 and 20,4,5,6 the action appends 30,1,2,3, so the first
        // column steps on by the same 10 and the other values repeat the first appended row;
        // subList skips the recorder's first line.
        assertEquals(List.of("10,1,2,3", "20,4,5,6", "30,1,2,3"), lines.subList(1, lines.size()));

        // Split screen: one pane here, so only forcing is offered; it shows the map pane
        assertFalse(pref(f, preference_key_app_developer_suppress_split_screen).isVisible());
        View map = activity.findViewById(R.id.map_pane);
        // The map pane starts hidden in this one-pane layout; the forced split screen takes effect
        // on activity.update.
        assertEquals(View.GONE, map.getVisibility());
        pref(f, preference_key_app_developer_force_split_screen).performClick();
        activity.update();
        assertEquals(View.VISIBLE, map.getVisibility());
    }

    @Test
    public void developerMaps() {
        SettingsFragment f = open(DEV);
        ListPreference dir = pref(f, preference_key_app_developer_offline_directory);
        String external = app.getExternalFilesDir(null).getAbsolutePath();
        // Entries pair a label with the absolute internal and external files paths, in that order;
        // the values are the bare paths, as change(dir, external) shows.
        assertArrayEquals(new CharSequence[]{"Internal: " + app.getFilesDir().getAbsolutePath(), "External: " + external}, dir.getEntries());
        change(dir, external);
        // The chosen directory becomes the map library's resource cache path, read back through
        // FileSource.
        assertEquals(external, FileSource.getResourcesCachePath(app));
        assertEquals("External: " + external, dir.getSummary());

        ListPreference fps = pref(f, preference_key_app_developer_custom_map_view_fps);
        ListPreference theme = pref(f, preference_key_app_developer_map_theme);
        // The fps summary reads No limit by default and "30 fps" for value 30; the theme summary
        // shows the entry label, so dark reads Dark.
        assertEquals("No limit", fps.getSummary());
        change(fps, "30");
        change(theme, "dark");
        assertEquals("30 fps", fps.getSummary());
        assertEquals("Dark", theme.getSummary());
    }

    @Test
    public void serversAndDebugCommands() {
        SettingsFragment f = open(DEV);
        ListPreference api = pref(f, preference_key_app_developer_api_server);
        EditTextPreference host = pref(f, preference_key_app_developer_api_server_other_hostname);
        assertEquals("default (production)", api.getSummary());
        // With the default server, the hostname field's summary shows the production server's
        // value.
        assertEquals(ApiServer.production().getValue(), host.getSummary());
        change(api, "approval");
        // The server value is stored after change returns, so the test waits for the list to hold
        // approval; a toast then asks for a force-restart.
        Await.until(() -> "approval".equals(api.getValue()));
        assertEquals(ApiServer.approval().getValue(), host.getSummary());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("force-restart"));
        // The custom hostname is stored first; choosing other then enables the field and shows
        // that hostname as its summary.
        change(host, "api.test.example");
        change(api, "other");
        Await.until(() -> "other".equals(api.getValue()));
        assertTrue(host.isEnabled());
        assertEquals("api.test.example", host.getSummary());

        ListPreference nav = pref(f, preference_key_app_developer_navigation_server);
        EditTextPreference navHost = pref(f, preference_key_app_developer_navigation_server_other_hostname);
        assertEquals("default", nav.getSummary());
        change(navHost, "nav.test.example");
        // The navigation server needs no wait: custom is stored at once and its field shows the
        // stored navigation hostname.
        change(nav, "custom");
        assertEquals("custom", nav.getValue());
        assertEquals("nav.test.example", navHost.getSummary());

        // Debug token: B is signed out, A's token validated and signed in, then synced
        OAX.UserApi user = new OAX(app).communityX().user();
        // Two sign-ins leave b as the active session; entering a's token must switch the active
        // session back to a.
        Session a = user.login("a@example.com", "secret").sync();
        user.login("b@example.com", "secret").sync();
        change(pref(f, preference_key_app_developer_api_debug_user_token), a.getToken());
        // The success toast ends with a's user id; the community sync is then seen as a key in the
        // platform_server preferences.
        Await.until(() -> ("Success. Chuck Norris hijacked " + a.getUserId()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getToken(), user.getActiveSession().getToken());
        Await.until(() -> app.getSharedPreferences("platform_server", 0).contains("sync:COMMUNITY"));

        // Commands are never stored; DumpSession copies the session
        EditTextPreference chuck = pref(f, preference_key_app_developer_help_me_chuck);
        // The DumpSession command is rejected by the listener, so change returns false and the
        // text stays null.
        assertFalse(change(chuck, "#Chuck#DumpSession"));
        assertNull(chuck.getText());
        assertEquals("Chuck Norris knows what happened", ShadowToast.getTextOfLatestToast());
        // The clip is filled after the toast, so the test waits for a primary clip before reading
        // it.
        Await.until(() -> app.getSystemService(ClipboardManager.class).hasPrimaryClip());
        // The clip starts with the token, a fixed user name and a's user id, one per line.
        assertTrue(clip().startsWith("token=" + a.getToken() + "\nusername=ChuckNorris\nuserId=" + a.getUserId()));

        // Server info: the server's info page in a web screen
        pref(f, preference_key_app_developer_api_server_info).performClick();
        idle();
        // The web fragment replaces the settings parent in the module pane.
        BaseWebFragment web = (BaseWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.module_pane);
        assertEquals("https://platform-api.example.com/api/showServerInfo", web.currentUrl());
    }

    @Test
    public void tokensAndAppInfo() throws Exception {
        // Token binding: each entry shows the service's token of its own scope
        app.getSharedPreferences("push_token_service", 0).edit().putString("messaging", "push-1").putString("ab_testing", "ab-2").commit();
        SettingsFragment f = open(DEV);
        assertEquals("push-1", pref(f, preference_key_app_developer_push_token).getSummary());
        assertEquals("ab-2", pref(f, preference_key_app_developer_firebase_ab_testing_token).getSummary());

        // open(0) reuses the activity built by the first open and shows the root on top.
        SettingsFragment root = open(0);
        pref(root, preference_key_app_permissions).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Permissions opens the system app details screen for this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        Preference version = pref(root, preference_key_info_version);
        assertEquals("1.0", version.getSummary());
        version.performClick();
        idle();
        // The version dialog is a child fragment of the parent, tagged
        // version_info_dialog_fragment.
        assertTrue(message(dialog("version_info_dialog_fragment")).contains("Package: " + app.getPackageName()));

        pref(root, preference_key_info_licenses).performClick();
        idle();
        String notices = new String(app.getResources().openRawResource(R.raw.notices).readAllBytes());
        // The licenses dialog is tagged with the preference key string and held by the root
        // fragment, not the parent; its message is the whole raw notices resource.
        assertEquals(notices, message(((DialogFragment) root.getChildFragmentManager().findFragmentByTag(app.getString(preference_key_info_licenses))).getDialog()));
    }

    @Test
    public void developerModeOnOffAndCachePathFailure() throws Exception {
        File blocker = new File(app.getFilesDir(), "blocker");
        blocker.createNewFile();
        // blocker is a regular file, so blocker/cache has a parent that is no directory and cannot
        // be used as a cache path.
        String bad = new File(blocker, "cache").getPath();
        // With the server set to other, the hostname field's enabled state depends only on
        // developer mode.
        prefs.edit().putString(app.getString(preference_key_app_developer_api_server), "other").commit();
        // The same checks run with developer mode off and then on, on the same activity.
        for (boolean developer : new boolean[]{false, true}) {
            flag(preference_key_app_developer_mode, developer);
            // The root's developer entry is visible only in developer mode, while open(DEV) still
            // shows the developer screen by key.
            assertEquals(developer, pref(open(0), DEV).isVisible());
            SettingsFragment f = open(DEV);
            // A custom API host can be edited in developer mode only
            assertEquals(developer, pref(f, preference_key_app_developer_api_server_other_hostname).isEnabled());
            // An unusable cache path is refused, the kept one restored; developers see why
            ShadowToast.reset();
            ListPreference dir = pref(f, preference_key_app_developer_offline_directory);
            // The refused path leaves the list at the internal files path; the reset beforehand
            // makes a missing toast read as null when developer mode is off.
            change(dir, bad);
            assertEquals(app.getFilesDir().getAbsolutePath(), dir.getValue());
            assertEquals(developer ? "Path is not a directory: " + bad : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(shadows = DmsSwitch.class)
    public void apiServerWhileSignedIn() {
        OAX.UserApi user = new OAX(app).communityX().user();
        // A signed-in user makes the server change depend on the dms__enabled boolean, set through
        // DmsSwitch.
        user.login("c@example.com", "secret").sync();
        ListPreference api = pref(open(DEV), preference_key_app_developer_api_server);
        // Without DMS the change is refused while signed in
        DmsSwitch.enabled = false;
        // Refused: an error toast starting "Error: you must logout" appears and the value stays
        // default.
        change(api, "development");
        Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: you must logout"));
        assertEquals("default", api.getValue());
        // With DMS, as in this app, it goes ahead and signs the user out
        DmsSwitch.enabled = true;
        // Accepted: the user is signed out and the value stored, both after change returns, hence
        // the waits.
        change(api, "development");
        Await.until(() -> user.getActiveSession() == null);
        assertEquals("development", api.getValue());
    }

    /** Sets R.bool.dms__enabled; other booleans read as usual. */
    @Implements(Resources.class)
    public static class DmsSwitch extends ShadowResources {
        /**
         * Static, so the test can set it without a reference to the shadow instance Robolectric
         * creates.
         */
        static boolean enabled;
        /**
         * The Resources object being shadowed, injected by Robolectric.
         */
        @RealObject Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Any other id goes to the real Resources.getBoolean through the reflector, which does
            // not come back into this shadow.
            return id == R.bool.dms__enabled ? enabled : Reflector.reflector(Real.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
