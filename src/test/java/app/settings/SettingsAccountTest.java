/*
 * Robolectric tests that drive MainActivity through the settings screens. They click preferences,
 * answer dialogs by tag, and check the fragment in the module pane. Sign-in, the profile, tokens
 * and sync marks all go through a "platform_server" preferences store that the tests also edit
 * directly. Most steps run the main looper to idle so that fragment transactions and posted work
 * settle, and Await.until waits for results that arrive later.
 */
package app.settings;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.snackbar.Snackbar;
import com.zendelix.navigation.R;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.showcase.MainActivity;
import com.zendelix.showcase.offline.ClearOfflineDatabaseService;
import com.zendelix.showcase.offline.OfflineContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.dialogs.AppDialog;
import app.login.LoginFragment;
import app.offline.OfflineClearReceiver;
import app.offline.OfflineUpdateState;
import app.travel.BuddyBeaconSettingsFragment;
import app.travel.ConnectedAccountsFragment;
import app.travel.LanguageRegionFragment;
import app.travel.NotificationSettingsFragment;
import app.travel.OfflineContentFragment;
import app.travel.PrivacySettingsFragment;
import testing.Await;
import testing.LibrarySingletons;

/** The settings root, account, images, reset and storage screens, as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets before MainActivity is built, so the activity starts from the reset library state
        // and not from state left by an earlier test.
        LibrarySingletons.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // In paused looper mode, posted work runs only when the looper is driven. This runs every
        // task due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.module_pane);
    }

    private SettingsFragment settings() {
        // Returns null when anything other than the settings container is shown, which is why the
        // wait conditions check it before calling pref.
        return shown() instanceof SettingsParentFragment ? ((SettingsParentFragment) shown()).getSettingsFragment() : null;
    }

    private <T extends Preference> T pref(int key) {
        // The return type comes from where the result is assigned. This throws if the settings
        // container is not shown.
        return settings().findPreference(app.getString(key));
    }

    private Fragment click(int key) {
        pref(key).performClick();
        idle();
        // Returns the fragment shown after the click so callers can check where the click
        // navigated to.
        return shown();
    }

    private void back() {
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    /** Taps the button that a ButtonPreference row shows. */
    private void clickButton(int key) {
        RecyclerView list = settings().getListView();
        // The adapter of a preference list implements PreferencePositionCallback, which maps a
        // preference key to its row.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(app.getString(key));
        // findViewHolderForAdapterPosition only finds rows that are currently bound, so the
        // preference must be laid out on screen.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.preference_button).performClick();
        idle();
    }

    private void answer(String tag, int button) {
        // The dialogs are child fragments of the settings container and are looked up by the tag
        // they were shown with.
        AppDialog dialog = (AppDialog) ((SettingsParentFragment) shown()).getChildFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    private void openRoot() {
        // A null key opens the root screen. Other tests pass a screen key to open that screen
        // directly.
        activity.showFragment(SettingsParentFragment.newInstance(null), null);
        idle();
    }

    private Session signIn(String email, String password) {
        // Blocks until the platform answers. In this setup an unknown address gets a new account
        // and a session, and a wrong password for an existing account gives null.
        return new OAX(app).communityX().user().login(email, password).sync();
    }

    private boolean signedOutRoot() {
        SettingsFragment f = settings();
        // Signed out here means all three hold: the root screen is shown, its sign-in row is
        // visible, and the SDK has no active session.
        return f != null && f.getPreferenceScreen().getKey().equals(app.getString(R.string.preference_key_root_screen))
                && f.findPreference(app.getString(R.string.preference_key_account_sign_in)).isVisible()
                && new OAX(app).communityX().user().getActiveSession() == null;
    }

    @Test
    public void rootFollowsSignedInUserAndOpensEachScreen() {
        // Signed out, only the sign-in entry shows, and the member-only entries stay hidden.
        Await.until(() -> pref(R.string.preference_key_account_sign_in).isVisible());
        assertFalse(pref(R.string.preference_key_account_membership_screen).isVisible());
        assertFalse(pref(R.string.preference_key_account_notifications).isVisible());
        clickButton(R.string.preference_key_account_sign_in);

        // The login form is addressed by child index: 1 is the e-mail field, 2 the password, 3 the
        // submit button and 4 the message text.
        ViewGroup login = (ViewGroup) ((LoginFragment) shown()).requireView();
        login.getChildAt(3).performClick(); // refused without a password: the screen stays with a message
        Await.until(() -> ((TextView) login.getChildAt(4)).length() > 0);
        assertTrue(shown() instanceof LoginFragment);
        ((EditText) login.getChildAt(1)).setText("root@example.org");
        ((EditText) login.getChildAt(2)).setText("secret");
        login.getChildAt(3).performClick();
        // A successful login returns to the settings root, which now shows the member entries and
        // hides both sign-in and the app-level language entry.
        Await.until(() -> settings() != null && pref(R.string.preference_key_account_membership_screen).isVisible());
        assertFalse(pref(R.string.preference_key_account_sign_in).isVisible());
        assertFalse(pref(R.string.preference_key_app_language_region).isVisible());

        // Each row pairs a preference key with the fragment class that key must open.
        Object[][] screens = {
                {R.string.preference_key_account_membership_screen, MembershipFragment.class},
                {R.string.preference_key_account_notifications, NotificationSettingsFragment.class},
                {R.string.preference_key_app_privacy_screen, PrivacySettingsFragment.class},
                {R.string.preference_key_app_buddybeacon_screen, BuddyBeaconSettingsFragment.class},
                {R.string.preference_key_account_language_region, LanguageRegionFragment.class}};
        for (Object[] screen : screens) {
            assertTrue(pref((int) screen[0]).isVisible());
            Fragment opened = click((int) screen[0]);
            assertEquals(screen[1], opened.getClass());
            if (opened instanceof SettingsParentFragment) {
                // For screens opened inside the settings container, the preference screen shown
                // must be the one named by the key.
                assertEquals(app.getString((int) screen[0]), settings().getPreferenceScreen().getKey());
            }
            back();
        }
    }

    @Test
    public void rootBranchesByUser() {
        // Signed out: the app's language entry opens the language screen.
        Await.until(() -> pref(R.string.preference_key_account_sign_in).isVisible());
        // Signed out, the app-level language entry opens the same language screen that members
        // reach from their account entry.
        assertTrue(click(R.string.preference_key_app_language_region) instanceof LanguageRegionFragment);
        back();
        assertFalse(pref(R.string.preference_key_account_connected_accounts).isVisible());

        // A user with connected accounts sees and opens them (the profile as the platform stores it).
        Session session = signIn("linked@example.org", "secret");
        SharedPreferences server = app.getSharedPreferences("platform_server", 0);
        String key = "profile:" + session.getUserId();
        // This edits the signed-in user's stored profile in the fake platform. commit writes
        // synchronously, so the change is saved before the root is opened again.
        server.edit().putString(key, server.getString(key, "").replace("[]", "[\"hiking-club\"]")).commit();
        // The root is opened again so it reads the changed profile.
        openRoot();
        Await.until(() -> settings() != null && pref(R.string.preference_key_account_connected_accounts).isVisible());
        assertTrue(click(R.string.preference_key_account_connected_accounts) instanceof ConnectedAccountsFragment);
    }

    @Test
    public void accountScreenShowsUserAndSignsOut() {
        Session session = signIn("me@example.org", "secret");
        openRoot();
        Await.until(() -> pref(R.string.preference_key_account_membership_screen).isVisible());
        click(R.string.preference_key_account_membership_screen);
        Preference account = pref(R.string.preference_key_account_sign_in_category);
        Await.until(() -> account.getSummary() != null);
        // The summary joins a greeting, the e-mail address and the user id with newlines.
        assertEquals("Welcome\nme@example.org\n" + session.getUserId(), account.getSummary().toString());

        clickButton(R.string.preference_key_account_sign_out);
        // The positive answer signs the user out and ends on the signed-out root.
        answer("logout_dialog", BUTTON_POSITIVE);
        Await.until(this::signedOutRoot);
    }

    @Test
    public void accountDialogsActByTag() {
        signIn("gone@example.org", "secret");
        activity.showFragment(SettingsParentFragment.newInstance(app.getString(R.string.preference_key_account_membership_screen)), null);
        // The delete entry becomes enabled once the screen has loaded, so the clicks wait for it.
        Await.until(() -> settings() != null && pref(R.string.preference_key_account_delete).isEnabled());

        clickButton(R.string.preference_key_account_sign_out);
        answer("logout_dialog", BUTTON_NEGATIVE);
        // Cancelling the logout dialog starts no logout fragment and keeps the session.
        assertNull(settings().getChildFragmentManager().findFragmentByTag("logout_fragment"));
        assertNotNull(new OAX(app).communityX().user().getActiveSession());

        clickButton(R.string.preference_key_account_delete);
        answer("delete_profile", BUTTON_POSITIVE);
        Await.until(this::signedOutRoot);
        // The account is gone: the address registers anew with another password.
        assertNotNull(signIn("gone@example.org", "other"));
    }

    @Test
    public void refusedDeletionKeepsUserSignedIn() {
        Session session = signIn("kept@example.org", "secret");
        activity.showFragment(SettingsParentFragment.newInstance(app.getString(R.string.preference_key_account_membership_screen)), null);
        Await.until(() -> settings() != null && pref(R.string.preference_key_account_delete).isEnabled());
        // The platform no longer accepts the session's token, so it refuses the deletion.
        app.getSharedPreferences("platform_server", 0).edit().remove("token:" + session.getToken()).commit();

        clickButton(R.string.preference_key_account_delete);
        answer("delete_profile", BUTTON_POSITIVE);
        // The deletion error comes back as the generic error toast.
        Await.until(() -> app.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(new OAX(app).communityX().user().getActiveSession());
        assertNull(settings().getChildFragmentManager().findFragmentByTag("logout_fragment"));
        // The wrong password is refused, which shows the account survived the refused deletion.
        assertNull(signIn("kept@example.org", "other")); // the account is still there
    }

    @Test
    public void imagesSaveToggleWithHintAndMobileDataSync() {
        // Storage is reported as mounted so the screen can show the hint for the public Pictures
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.string.preference_key_app_general_screen);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The expected hint contains the app's subfolder under the public Pictures directory.
        String hint = app.getString(R.string.settings_save_photo_android_hint, new File(pictures, "Neanderlandsteig").getPath());
        assertEquals(hint, pref(R.string.preference_key_app_general_save_images_to_storage_hint).getSummary());

        click(R.string.preference_key_app_general_save_images_to_storage);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.preference_key_app_general_save_images_to_storage), false));
        // Turning the toggle on stores true under its key and leaves the hint text unchanged.
        assertEquals(hint, pref(R.string.preference_key_app_general_save_images_to_storage_hint).getSummary());

        RepositoryManager repository = RepositoryManager.instance(app);
        // Each click flips the repository's sync setting, so two clicks check both on and off.
        click(R.string.preference_key_app_general_mobile_data_sync_images);
        assertTrue(repository.get(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA));
        click(R.string.preference_key_app_general_mobile_data_sync_images);
        assertFalse(repository.get(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA));
    }

    @Test
    public void resetDialogsAndResync() throws Exception {
        String[] stores = {"dialog_preferences", "prompt_preferences", "hint_preferences", "notice_preferences"};
        for (String store : stores) {
            // Each store gets an entry first, so that finding them empty proves the reset cleared
            // them.
            app.getSharedPreferences(store, 0).edit().putBoolean("seen", true).commit();
        }
        click(R.string.preference_key_app_general_screen);
        click(R.string.preference_key_app_general_reset_dialogs);
        for (String store : stores) {
            assertTrue(store, app.getSharedPreferences(store, 0).getAll().isEmpty());
        }
        assertEquals(app.getString(R.string.settings_dialogs_toast), ShadowToast.getTextOfLatestToast());

        SharedPreferences server = app.getSharedPreferences("platform_server", 0);
        File cached = new File(app.getCacheDir(), "oax/tree.json");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(R.string.preference_key_app_general_resync);
        // Clicking resync only shows a confirmation. No sync is recorded until the dialog is
        // answered.
        assertFalse(server.contains("sync:USER_PROFILE"));
        answer("reset_sync", BUTTON_POSITIVE);
        Await.until(() -> server.contains("sync:USER_PROFILE"));
        // The confirmed resync records the profile sync and deletes the cached SDK file made
        // above.
        assertFalse(cached.exists());
    }

    @Test
    public void storageClearsOfflineContentAndOpensLists() throws Exception {
        // A saved OOI file and a pending update flag give the clear something to remove and reset.
        File saved = new File(OfflineContent.directory(app, OfflineContent.Type.OOI), "tour.json");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        new OfflineUpdateState(app).setPending(true);
        click(R.string.preference_key_app_storage_screen);
        SettingsFragment storage = settings();

        click(R.string.preference_key_app_storage_clear_offline_content);
        // Clicking the entry only asks for the service to start. Robolectric records that request
        // without running it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ClearOfflineDatabaseService.class.getName(), start.getComponent().getClassName());
        // Started by hand, so that the start broadcast is handled before the clear can finish.
        Robolectric.buildService(ClearOfflineDatabaseService.class).create().get().onStartCommand(start, 0, 1);
        // Runs one main-looper task so that the snackbar shows before the service finishes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Snackbar progress = storage.progressSnackbar;
        assertTrue(progress.isShown());
        progress.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar's action sends the service a start request with action_cancel set.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("action_cancel", false));
        // The run ends with the snackbar reference cleared and the service stopped, after which
        // the file is gone and the pending flag is reset.
        Await.until(() -> storage.progressSnackbar == null && !ClearOfflineDatabaseService.isRunning());
        assertFalse(saved.exists());
        assertFalse(new OfflineUpdateState(app).isPending());

        // A failed clear is reported, with or without an error message.
        for (String error : new String[]{null, "disk"}) {
            // Clearing the toast first means the later assertion sees a toast from this broadcast
            // and not an older one.
            ShadowToast.reset();
            // The synchronous send handles the broadcast before returning, so the toast can be
            // checked right away.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(OfflineClearReceiver.ACTION_FINISHED)
                    .putExtra(OfflineClearReceiver.EXTRA_ERROR, error));
            assertEquals(app.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        }

        for (OfflineContent.Type type : OfflineContent.Type.values()) {
            // The OOI type is opened from the offline content entry, and any other type from the
            // offline maps entry.
            Fragment list = click(type == OfflineContent.Type.OOI
                    ? R.string.preference_key_app_storage_offline_content : R.string.preference_key_app_storage_offline_maps);
            assertTrue(list instanceof OfflineContentFragment);
            // The list fragment gets its type as the enum constant's name in its arguments.
            assertEquals(type.name(), list.requireArguments().getString("type"));
            back();
        }
    }
}
