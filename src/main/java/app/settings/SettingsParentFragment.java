/*
 * Shows one screen of the settings XML by adding a SettingsFragment child, which receives the key
 * through ARG_PREFERENCE_ROOT. When a nested preference screen is tapped, the host's callbacks
 * open another instance of this class. Dialog answers are sent to sign-out, profile deletion,
 * resync, CSV sharing or clipboard copy. Sign-out and deletion reach the SettingsFragment child
 * through getSettingsFragment and through a fragment result on the parent's manager.
 */
package app.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zendelix.navigation.R;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.SyncTrigger;
import com.zendelix.showcase.ShareIntents;
import com.zendelix.showcase.framework.ModuleFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.account.LogoutFragment;
import app.dialogs.AppDialog;

/**
 * Hosts a SettingsFragment for one screen of the settings XML (null rootKey: the root screen).
 * Nested screens open as new instances; the settings dialogs answer here by their tag.
 */
public class SettingsParentFragment extends ModuleFragment
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback, AppDialog.Listener {

    private static final String ARG_ROOT_KEY = "root_key";
    /**
     * The child is looked up by this tag, so after recreation the restored child is reused instead
     * of a second one being added.
     */
    private static final String SETTINGS_TAG = "settings_fragment";

    public static SettingsParentFragment newInstance(@Nullable String rootKey) {
        SettingsParentFragment fragment = new SettingsParentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROOT_KEY, rootKey);
        fragment.setArguments(args);
        return fragment;
    }

    /** The key of the screen shown; subclasses for a fixed screen override it. */
    @Nullable
    protected String rootKey() {
        // An instance created without arguments shows the root screen.
        return getArguments() != null ? getArguments().getString(ARG_ROOT_KEY) : null;
    }

    @Nullable
    public SettingsFragment getSettingsFragment() {
        // This is null until onViewCreated has added the child. The cast relies on this tag being
        // used only for the SettingsFragment.
        return (SettingsFragment) getChildFragmentManager().findFragmentByTag(SETTINGS_TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        // The child transaction needs this id to find its container, and restored children are put
        // back into the view with the same id.
        frame.setId(R.id.screens_settings_container);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager has already restored the SettingsFragment, so a new
        // one is added only the first time.
        if (getSettingsFragment() == null) {
            SettingsFragment settings = new SettingsFragment();
            Bundle args = new Bundle();
            args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey());
            settings.setArguments(args);
            // commitNow adds the child synchronously, so getSettingsFragment finds it as soon as
            // this method returns.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.screens_settings_container, settings, SETTINGS_TAG)
                    .commitNow();
        }
    }

    @Override
    public boolean onPreferenceStartScreen(@NonNull PreferenceFragmentCompat caller, @NonNull PreferenceScreen screen) {
        // A screen entry with its own click listener opens its own fragment through that listener.
        Callbacks callbacks = getCallbacks();
        if (screen.getOnPreferenceClickListener() == null && callbacks != null) {
            // The screen's key is both the new instance's root key and its fragment tag.
            callbacks.openFragment(newInstance(screen.getKey()), screen.getKey());
        }
        // Returning true tells the preference library the start is handled. Without callbacks the
        // tap does nothing.
        return true;
    }

    @Override
    public void onDialogAnswer(AppDialog dialog, int button) {
        // Every button other than positive, including negative, counts as not positive.
        boolean positive = button == DialogInterface.BUTTON_POSITIVE;
        // String.valueOf turns a null tag into "null", which matches no case, instead of throwing
        // in the switch.
        switch (String.valueOf(dialog.getTag())) {
            case "logout_dialog":
                if (positive) signOut();
                break;
            case "delete_profile":
                if (positive) deleteProfile();
                break;
            case "reset_sync":
                if (positive) resync();
                break;
            case "gps_recording_entries":
                if (positive) shareCsvFiles(dialog.getCheckedItems());
                break;
            case "version_info_dialog_fragment":
            case "device_statistics":
                // The negative button is the copy button of these dialogs.
                if (!positive) copyToClipboard(dialog.getTag(), dialog.getMessage());
                break;
            default:
                break;
        }
    }

    /** LogoutFragment runs under the settings screen, which keeps its loading state while it exists. */
    private void signOut() {
        SettingsFragment settings = getSettingsFragment();
        if (settings != null) {
            // The loading state is set before the logout is queued. commit is asynchronous, so
            // LogoutFragment starts once the transaction runs. If there is no settings child,
            // nothing happens.
            settings.setLoadingState(true);
            settings.getChildFragmentManager().beginTransaction().add(LogoutFragment.newInstance(), "logout_fragment").commit();
        }
    }

    /** The result reaches SettingsFragment.onProfileDeleted, which then signs out. */
    private void deleteProfile() {
        // The application context is kept because the callback may arrive after this fragment has
        // detached, and the toast must still show then.
        Context context = requireContext().getApplicationContext();
        oax().communityX().user().deleteProfile().async(done -> {
            // A null result counts as failure. Its toast shows even when the fragment is gone.
            if (done == null) {
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
            }
            // The result is sent only while the fragment is attached, because
            // getParentFragmentManager throws when the fragment has no manager.
            if (isAdded()) {
                Bundle result = new Bundle();
                // profile_deleted is true exactly when the call returned a non-null value.
                result.putBoolean("profile_deleted", done != null);
                // This is delivered to the listener registered for this key on the parent's
                // fragment manager.
                getParentFragmentManager().setFragmentResult("profile_deletion_module_fragment_profile_deleted", result);
            }
        });
    }

    /** Drops the cached platform data, then syncs again. */
    private void resync() {
        Context context = requireContext().getApplicationContext();
        OAX oax = oax();
        // The sync request sits in the completion of the cache clearing, so the user-profile sync
        // is requested only after clearCache has run.
        oax.util().block(oax::clearCache).async(done ->
                RepositoryManager.instance(context).requestSync(SyncTrigger.USER, Repository.Type.USER_PROFILE));
    }

    /** The items are file names in the tracks folder that SettingsFragment.exportGpsCsv lists. */
    private void shareCsvFiles(List<String> names) {
        // Each checked name is resolved to a file in the tracks folder under the app's external
        // files directory.
        File tracksDir = new File(requireContext().getExternalFilesDir(null), "tracks");
        List<File> files = new ArrayList<>();
        for (String name : names) {
            files.add(new File(tracksDir, name));
        }
        // When nothing was checked, no share intent is built.
        if (files.isEmpty()) {
            return;
        }
        // Two or more files use the multi-share intent, and exactly one file is shared as
        // text/csv.
        Intent intent = files.size() > 1
                ? ShareIntents.createMultiShareIntent(requireContext(), files, getString(R.string.share))
                : ShareIntents.createShareIntent(requireContext(), files.get(0), "text/csv", getString(R.string.share));
        // A null intent from ShareIntents means no share activity is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void copyToClipboard(String label, String text) {
        // The clip label is the dialog's tag, for example device_statistics, and the text is the
        // dialog's message.
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
