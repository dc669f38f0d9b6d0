/*
 * Builds and runs the preference screens of the settings area. One fragment class serves every
 * screen, and onCreatePreferences wires only the preferences present on the screen chosen by
 * rootKey. Account screens observe the user from UserViewModel, and onChanged shows, hides and
 * binds entries by sign-in state; most entries open child fragments or dialogs through the parent
 * SettingsParentFragment. A private FragmentLifecycleOwner is advanced by hand from the fragment
 * callbacks and replaced in onDestroyView, so observers attached in onActivityCreated last for one
 * view lifetime. Developer entries switch API and navigation hosts, logging, cache paths and debug
 * tokens, often through async SDK requests whose callbacks then update summaries.
 */
package app.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.zendelix.navigation.R;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.Configuration.ApiServer;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.Utils;
import com.zendelix.sdk.api.util.DeviceStatistic;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.logging.StackedLogger;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.FirebaseTokenManager;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.ShareIntents;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.ModuleFragment;
import com.zendelix.showcase.framework.SnackbarFactory;
import com.zendelix.showcase.framework.views.LoadingStateView;
import com.zendelix.showcase.offline.ClearOfflineDatabaseService;
import com.zendelix.showcase.offline.OfflineContent;
import com.zendelix.showcase.settings.ButtonPreference;
import com.zendelix.showcase.settings.MultilinePreferenceCategory;
import com.zendelix.showcase.trackrecorder.TrackRecorderController;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account.LogoutFragment;

import app.attrs.AppConfig;
import app.attrs.CrashTrigger;
import app.attrs.PushTokenManager;

import app.dialogs.AlertDialogBuilder;
import app.dialogs.AppDialog;

import app.images.ImageStorage;

import app.licenses.NoticesDialog;

import app.login.LoginNavigator;
import app.login.LoginOrigin;

import app.membership.MembershipFeature;

import app.offline.OfflineClearReceiver;
import app.offline.OfflineUpdateState;

import app.prompts.NoticePreferences;

import app.text.TextTemplate;

import app.travel.BaseWebFragment;
import app.travel.BuddyBeaconSettingsFragment;
import app.travel.ConnectedAccountsFragment;
import app.travel.LanguageRegionFragment;
import app.travel.NotificationSettingsFragment;
import app.travel.OfflineContentFragment;
import app.travel.PrivacySettingsFragment;

import app.viewmodel.UserViewModel;

import kotlin.Unit;

public class SettingsFragment extends PreferenceFragmentCompat implements Observer<User> {

    /**
     * Offline-clear progress bar; it is set only while showProgressSnackbar shows it and is set
     * back to null when hidden.
     */
    public Snackbar progressSnackbar;
    /**
     * List view created by the superclass; onCreateView wraps it in a FrameLayout, and
     * setLoadingState hides it while the indicator is busy.
     */
    public View fragmentView;
    /**
     * Lifecycle handed to the user observer and to cacheCallback in place of the fragment itself.
     * The fragment callbacks push events into it, and onDestroyView swaps in a fresh instance, so
     * observers registered against one view do not carry over to the next.
     */
    public FragmentLifecycleOwner lifecycleOwner = new FragmentLifecycleOwner();
    /**
     * One receiver per fragment instance; it is attached to the lifecycle only on the storage
     * screen, where its ON_RESUME and ON_PAUSE methods register and unregister it.
     */
    public final OfflineMapsCallback cacheCallback = new OfflineMapsCallback();

    public LoadingStateView loadingView;
    /**
     * Created in onCreate; onActivityCreated and logoutCurrentUser read it later, so they rely on
     * onCreate having run first.
     */
    public UserViewModel viewModel;

    /**
     * Summary-only binding: shows the stored value and keeps it current, with no caller listener
     * that could reject a change.
     */
    public static void bindSummary(final Preference preference) {
        bindSummaryListener(preference, null);
    }

    /**
     * Installs the wrapped listener and then calls it once with the stored string, so the summary
     * is filled at bind time and not only after the first change. The stored value is read with
     * getString and an empty default, so this suits preferences stored as strings.
     */
    public static void bindSummaryListener(final Preference preference, final Preference.OnPreferenceChangeListener changeListener) {
        Preference.OnPreferenceChangeListener wrappedListener = wrapChangeListener(changeListener);
        preference.setOnPreferenceChangeListener(wrappedListener);
        // The bind-time call goes through the caller's listener too. For the cache path list this
        // means onCachePathChanged, and so a setResourcesCachePath request, runs every time the
        // screen is built. An empty stored value matches no list entry and clears the summary.
        wrappedListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * The lambda captures the caller's listener, which may be null; the summary logic always runs
     * after it.
     */
    public static Preference.OnPreferenceChangeListener wrapChangeListener(Preference.OnPreferenceChangeListener listener) {
        return (preference, value) -> notifyPreferenceChanged(listener, preference, value);
    }

    /**
     * Returns false only when the caller's listener rejects the value. The summary is then left
     * unchanged and the framework does not store the value. Example: with entryValues [a, b] and
     * entries [Alpha, Beta], the value b finds index 1 and shows Beta; the value c finds -1 and
     * the summary is cleared to null.
     */
    public static boolean notifyPreferenceChanged(Preference.OnPreferenceChangeListener listener, Preference preference, Object value) {
        if (listener != null && !listener.onPreferenceChange(preference, value)) {
            return false;
        }

        // Precondition: value is non-null, since toString is called on it for both the entry
        // lookup and the plain summary.
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value
            // in the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        return true;
    }

    /**
     * Runs after onCreatePreferences, so getPreferenceScreen already reflects rootKey; which
     * observers are attached depends on that screen key.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only observe changes in the root user settings screens.
        Set<String> rootScreenKeys = getRootScreenKeys();
        // Screens outside this set never observe the user, so onChanged runs only on these. The
        // list starts hidden behind the busy indicator until the first user value arrives.
        if (rootScreenKeys.contains(getPreferenceScreen().getKey())) {
            setLoadingState(true);
            // Delivery is tied to the manual owner: LiveData delivers only once that owner is at
            // least STARTED, which onStart forwards. After a view is recreated, onActivityCreated
            // observes again on the new owner.
            viewModel.getUser().observe(getLifecycleOwner(), this);
        }

        // React to lifecycle events on the storage screen.
        if (getString(R.string.preference_key_app_storage_screen).equals(getPreferenceScreen().getKey())) {
            // cacheCallback follows ON_RESUME and ON_PAUSE of the manual owner, so the
            // offline-clear receiver is registered only while this screen is resumed.
            getLifecycleOwner().getLifecycle().addObserver(cacheCallback);
        }
    }

    /**
     * Does nothing until onCreateView has built both views. INVISIBLE rather than GONE keeps the
     * list's layout size while the indicator is shown centred above it.
     */
    public void setLoadingState(boolean loading) {
        if (fragmentView != null && loadingView != null) {
            if (loading) {
                fragmentView.setVisibility(View.INVISIBLE);
                loadingView.setState(LoadingStateView.State.BUSY);
            } else {
                fragmentView.setVisibility(View.VISIBLE);
                loadingView.setState(LoadingStateView.State.IDLE);
            }
        }
    }

    /**
     * Returns null when there is no parent fragment; callers then skip the action.
     */
    @Nullable
    private BaseFragment.Callbacks getBaseCallback() {
        // The cast requires the parent to be a SettingsParentFragment whenever one exists.
        SettingsParentFragment parent = (SettingsParentFragment) getCallbackFragment();
        return parent != null ? parent.getCallbacks() : null;
    }

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    /**
     * Returns the current owner. After onDestroyView this is a new instance, not the one that
     * earlier observers were attached to.
     */
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Dialogs are shown by the parent fragment; with no parent the request and its tag are
     * dropped.
     */
    private void showDialog(AppDialog dialog, String tag) {
        SettingsParentFragment parent = (SettingsParentFragment) getCallbackFragment();
        if (parent != null) {
            parent.showDialog(dialog, tag);
        }
    }

    /**
     * Keys of the screens that depend on the signed-in user; onActivityCreated observes the user
     * only when the current screen key is in this set. The set is rebuilt from string resources on
     * each call.
     */
    public final Set<String> getRootScreenKeys() {
        Set<String> keys = new HashSet<>();
        keys.add(getString(R.string.preference_key_root_screen));
        keys.add(getString(R.string.preference_key_account_membership_screen));
        keys.add(getString(R.string.preference_key_account_change_password));
        keys.add(getString(R.string.preference_key_account_notifications));
        keys.add(getString(R.string.preference_key_app_general_screen));
        keys.add(getString(R.string.preference_key_app_options));
        keys.add(getString(R.string.preference_key_app_developer_mode_screen));
        return keys;
    }

    /**
     * Passes the fragment to the parent's callbacks with a null second argument; the request is
     * dropped when no callbacks are available.
     */
    public final void openFragment(ModuleFragment fragment) {
        BaseFragment.Callbacks callbacks = getBaseCallback();
        if (callbacks != null) {
            callbacks.openFragment(fragment, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so each settings screen instance has its own
        // UserViewModel.
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // The result listener is set on the parent's fragment result channel under this request
        // key; a fragment without a parent never receives the deletion result.
        if (getParentFragment() != null) {
            FragmentKt.setFragmentResultListener(getParentFragment(),
                    "profile_deletion_module_fragment_profile_deleted",
                    this::onProfileDeleted
            );
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the shared preferences XML at rootKey, then wires each preference only if it
        // exists on that screen, so every lookup below is null-checked. What a change listener
        // returns decides whether the framework stores the new value.
        setPreferencesFromResource(de.alpstein.alpregio.Neanderlandsteig.R.xml.preferences, rootKey);
        // PreferenceGroup.findPreference searches nested groups, so these lookups also find
        // entries inside categories.
        PreferenceGroup accountCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_category));
        if (accountCategory != null) {
            for (int i = 0; i < accountCategory.getPreferenceCount(); i ++) {
                // Each account child gets setVisible(false) here. onChanged later calls setVisible again per child
                // once the user state is known.
                accountCategory.getPreference(i).setVisible(false);
            }

            // Remove the buddy beacon screen if the module is disabled.
            if (!getResources().getBoolean(R.bool.buddy_beacon__enabled)) {
                // The entry is removed rather than hidden, so onChanged later finds no buddy
                // beacon entry, which its own null check allows for.
                accountCategory.removePreference(getPreferenceScreen().findPreference(getString(R.string.preference_key_app_buddybeacon_screen)));
            }
        }

        // Images

        Preference saveImagesToStoragePreference = getPreferenceManager().findPreference(getString(R.string.preference_key_app_general_save_images_to_storage));
        if (saveImagesToStoragePreference != null) {
            saveImagesToStoragePreference.setOnPreferenceChangeListener(this::onSaveImagesToggled);
        }
        // Called even when the switch is absent; updateSaveImagesHint checks for its own hint
        // preference.
        updateSaveImagesHint();

        Preference mobileDataSyncImagesPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_mobile_data_sync_images));
        if (mobileDataSyncImagesPreference != null) {
            mobileDataSyncImagesPreference.setOnPreferenceChangeListener(this::onMobileDataSyncToggled);
        }

        // Dialogs

        Preference resetDialogsPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_reset_dialogs));
        if (resetDialogsPreference != null) {
            // For a plain Preference, a click listener's return value only tells the framework
            // whether the click was handled. The methods below differ in what they return.
            resetDialogsPreference.setOnPreferenceClickListener(this::resetDialogs);
        }

        //Reset sync

        Preference resyncPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_resync));
        if (resyncPreference != null) {
            // confirmResync only shows a confirmation dialog tagged reset_sync; no resync is
            // started in this class.
            resyncPreference.setOnPreferenceClickListener(this::confirmResync);
        }

        // Offline Content: Storage > Clear

        Preference clearOfflineContentPreference = findPreference(getString(R.string.preference_key_app_storage_clear_offline_content));
        if (clearOfflineContentPreference != null) {
            // Starts ClearOfflineDatabaseService with no confirmation step; progress shows up when
            // cacheCallback receives the clear broadcasts.
            clearOfflineContentPreference.setOnPreferenceClickListener(this::clearOfflineContent);
        }

        // Offline Content: Storage > Sync Log

        SwitchPreferenceCompat activateSyncDebugPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.preference_key_app_general_activate_sync_debug));
        Preference showSyncDebugPreference = findPreference(getString(R.string.preference_key_app_general_show_sync_debug));

        // Both the switch and its share entry get setVisible(false) only when the share entry is also on
        // this screen. The change listener is installed in every case.
        if (activateSyncDebugPreference != null) {
            // hide sync log share option if logging isn't activated
            if (!activateSyncDebugPreference.isChecked() && showSyncDebugPreference != null) {
                activateSyncDebugPreference.setVisible(false);
                showSyncDebugPreference.setVisible(false);
            }

            // onSyncLogToggled copies the switch into the repository's WRITE_SYNC_LOG_TO_FILE
            // setting, which deleteSyncLogs reads when the fragment is destroyed.
            activateSyncDebugPreference.setOnPreferenceChangeListener(this::onSyncLogToggled);
        }

        if (showSyncDebugPreference != null) {
            showSyncDebugPreference.setOnPreferenceClickListener(this::shareSyncLog);
        }

        // Offline Content: Storage > Support Log

        SwitchPreferenceCompat activateSupportDebugPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.preference_key_app_general_activate_support_debug));
        Preference showSupportDebugPreference = findPreference(getString(R.string.preference_key_app_general_show_support_debug));

        // When support logging is off, the switch is hidden together with its share entry and
        // parent group, so the group can only be reached while logging is already on.
        if (activateSupportDebugPreference != null) {
            // hide support log share option if logging isn't activated
            if (!activateSupportDebugPreference.isChecked() && showSupportDebugPreference != null) {
                activateSupportDebugPreference.setVisible(false);
                showSupportDebugPreference.setVisible(false);

                // getParent returns the group that holds the switch; hiding the group hides every
                // entry in it.
                Preference confidentialPreference = activateSupportDebugPreference.getParent();
                if (confidentialPreference != null) {
                    confidentialPreference.setVisible(false);
                }
            }

            // A static handler: it toggles the SDK's non-confidential file loggers directly and
            // needs no fragment state.
            activateSupportDebugPreference.setOnPreferenceChangeListener(SettingsFragment::onSupportDebugChanged);
        }

        if (showSupportDebugPreference != null) {
            showSupportDebugPreference.setOnPreferenceClickListener(this::shareSupportLog);
        }

        // Offline Content: Storage > Gps Tracking

        SwitchPreferenceCompat gpsTrackingPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.preference_key_app_tracking_gps_debugging_enabled));
        Preference trackingLogPreference = findPreference(getString(R.string.preference_key_app_tracking_recorded_gps_csv));
        if (gpsTrackingPreference != null) {
            boolean enabled = gpsTrackingPreference.isChecked();
            // Inside this branch enabled is always false, so every setVisible call below receives false.
            if(!enabled) {
                // When the switch sits in a parent group, the whole group is hidden; only without
                // a parent are the switch and the CSV entry hidden one by one.
                Preference confidentialPreference = gpsTrackingPreference.getParent();
                if (confidentialPreference != null) {
                    confidentialPreference.setVisible(enabled);
                } else {
                    gpsTrackingPreference.setVisible(enabled);
                    if (trackingLogPreference != null) {
                        trackingLogPreference.setVisible(enabled);
                    }
                }
            }
        }

        if (trackingLogPreference != null) {
            // exportGpsCsv lists the .csv files in the tracks directory under the app's external
            // files directory.
            trackingLogPreference.setOnPreferenceClickListener(this::exportGpsCsv);
        }

        // Offline Content: Storage > Content

        Preference offlineContentPreference = findPreference(getString(R.string.preference_key_app_storage_offline_content));
        if (offlineContentPreference != null) {
            // openOfflineContent and openOfflineMaps open the same fragment class with a different
            // OfflineContent.Type.
            offlineContentPreference.setOnPreferenceClickListener(this::openOfflineContent);
        }

        Preference offlineMapsPreference = findPreference(getString(R.string.preference_key_app_storage_offline_maps));
        if (offlineMapsPreference != null) {
            offlineMapsPreference.setOnPreferenceClickListener(this::openOfflineMaps);
        }

        // Developer mode

        Preference developerSettingsPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_mode_screen));
        if (developerSettingsPreference != null) {

            AppConfig appServices = OAApplication.getAppServices(getContext());

            // setVisible gets true only when app services exist and report developer mode.
            developerSettingsPreference.setVisible(appServices != null && appServices.isDeveloperMode());
        }

        // Developer mode -> Show device statistics

        Preference showDeviceStatisticsPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_show_device_statistics));
        if (showDeviceStatisticsPreference != null) {
            showDeviceStatisticsPreference.setOnPreferenceClickListener(this::showDeviceStatistics);
        }

        // Developer mode -> Logging

        CheckBoxPreference writeToFilePreference = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_write_log));
        ListPreference logPriority = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_log_priority));
        Preference sendLogs = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_send_log));


        if (writeToFilePreference != null) {
            // The initial enabled state comes from AppConfig.isLoggingEnabled, not from the
            // checkbox value; later toggles use the checkbox's new value instead.
            boolean isActive = AppConfig.isLoggingEnabled();

            if(logPriority != null){
                logPriority.setEnabled(isActive);
            }

            if (sendLogs != null) {
                sendLogs.setEnabled(isActive);
            }

            // The lambda captures logPriority and sendLogs, either of which may be null;
            // onLogWriteToggled checks each before use.
            writeToFilePreference.setOnPreferenceChangeListener((preference, newValue) -> onLogWriteToggled(logPriority, sendLogs, preference, newValue));
        }
        if(logPriority != null){
            // Bound whether or not the checkbox exists, so the priority summary is shown even
            // while the list is disabled.
            bindSummary(logPriority);
        }
        if (sendLogs != null) {
            // The delete entry is wired only when the send entry is on the same screen.
            sendLogs.setOnPreferenceClickListener(this::shareLogs);

            Preference deleteLogs = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_delete_log));
            if (deleteLogs != null) {
                deleteLogs.setOnPreferenceClickListener(this::deleteLogs);
            }
        }

        // Developer mode -> Make Tracks longer

        Preference makeTrackLonger = findPreference(getString(R.string.preference_key_app_developer_make_track_longer));
        if (makeTrackLonger != null) {
            makeTrackLonger.setOnPreferenceClickListener(this::makeTrackLonger);
        }

        // Developer mode -> Force/suppress split view

        boolean twoPanesAllowed = getResources().getBoolean(de.alpstein.alpregio.Neanderlandsteig.R.bool.use_split_screen);
        CheckBoxPreference forceSplitScreen = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_force_split_screen));
        if (forceSplitScreen != null && twoPanesAllowed) {
            forceSplitScreen.setVisible(false);
        }
        CheckBoxPreference suppressSplitScreen = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_suppress_split_screen));
        if (suppressSplitScreen != null && !twoPanesAllowed) {
            suppressSplitScreen.setVisible(false);
        }

        // Developer mode -> Maps

        ListPreference cachePathPreference = (ListPreference) findPreference(getString(R.string.preference_key_app_developer_offline_directory));
        if (cachePathPreference != null) {
            // The summary first shows the path the map library uses now. bindSummaryListener below
            // replaces it with the matching entry label, or clears it when the stored value
            // matches no entry.
            cachePathPreference.setSummary(FileSource.getResourcesCachePath(requireContext()));

            // LinkedHashMap keeps Internal first. The keys are fixed labels, so each put of
            // External replaces the one before. Example: external dirs [primary, card] give two
            // entries, Internal and External with the card path.
            Map<String, File> pathEntries = new LinkedHashMap<>();
            pathEntries.put(
                    "Internal",
                    requireContext().getFilesDir()
            );

            // getExternalFilesDirs can list one directory per storage volume, and an entry may be
            // null when that volume is unavailable.
            File[] filesDirs = requireContext().getExternalFilesDirs(null);
            if (filesDirs != null && filesDirs.length > 0) {
                for (File file: filesDirs) {
                    pathEntries.put("External", file);
                }
            }

            List<CharSequence> labels = new ArrayList<>();
            List<CharSequence> values = new ArrayList<>();
            for (Map.Entry<String, File> entry: pathEntries.entrySet()) {
                // Skips null Files so no label is built from them; if the last external entry is
                // null, no External option appears at all.
                if (entry == null || entry.getValue() == null) {
                    continue;
                }

                // Set title from Map key
                labels.add(entry.getKey() + ": " + entry.getValue().getAbsolutePath());

                // Set value
                values.add(entry.getValue().getAbsolutePath());
            }

            // Labels and values are filled in the same loop, so index i of the entries always
            // describes index i of the entryValues, which findIndexOfValue relies on.
            cachePathPreference.setEntries(labels.toArray(new CharSequence[0]));
            cachePathPreference.setEntryValues(values.toArray(new CharSequence[0]));
            // The wrapped listener calls onCachePathChanged first and updates the summary only
            // when it returns true. It always returns true, and a later failure reaches
            // CachePathChangeCallback, which resets the value.
            bindSummaryListener(cachePathPreference, (preference, newValue) -> onCachePathChanged(cachePathPreference, preference, newValue));
        }

        // Developer mode -> API Hosts

        ListPreference apiServerPreference = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_server));
        EditTextPreference apiServerPreferenceHost = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_server_other_hostname));

        if (apiServerPreference != null && apiServerPreferenceHost != null) {
            // The host summary is bound first. bindApiServerPreference then calls setSummary on the host
            // preference again for the selected preset, and that later value wins.
            bindSummary(apiServerPreferenceHost);
            bindApiServerPreference(apiServerPreference, apiServerPreferenceHost);
        }

        ButtonPreference apiServerInfoPreference = (ButtonPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_server_info));
        if (apiServerInfoPreference != null) {
            // The ButtonPreference is captured so that its title can name the web page.
            apiServerInfoPreference.setOnPreferenceClickListener((preference) -> this.showApiServerInfo(apiServerInfoPreference, preference));
        }

        // Developer mode -> API Debug

        EditTextPreference debugUserToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_debug_user_token));
        if (debugUserToken != null) {
            // onChanged binds this entry again after every user update; setting the listener again
            // replaces the previous one.
            bindApiDebugToken(debugUserToken);
        }

        // Developer mode -> Navigation Hosts

        ListPreference navigationSetting = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_navigation_server));
        EditTextPreference navigationSettingHost = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_navigation_server_other_hostname));

        if (navigationSetting != null && navigationSettingHost != null) {
            // bindSummary installs a summary listener, and bindNavigationServer then replaces both
            // that listener and the initial summary. Only navigationServerChanged handles later
            // changes.
            bindSummary(navigationSetting);
            bindNavigationServer(navigationSetting, navigationSettingHost);
        }

        // Developer info -> Chuck

        EditTextPreference helpMeChuck = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_help_me_chuck));
        if (helpMeChuck != null) {
            bindHelpMeChuck(helpMeChuck);
        }

        // Developer info -> Firebase Messaging Token

        EditTextPreference pushToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_push_token));
        // Both token entries are bound only when PushTokenManager reports that it is available;
        // otherwise they keep the values from the XML.
        if (pushToken != null && PushTokenManager.isAvailable(requireContext())) {
            bindPushToken(pushToken);
        }

        // Developer info -> Firebase a/b testing token

        EditTextPreference firebaseABTestingToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_firebase_ab_testing_token));
        if (firebaseABTestingToken != null && PushTokenManager.isAvailable(requireContext())) {
            bindFirebaseToken(firebaseABTestingToken);
        }

        // Developer info -> Custom map fps

        ListPreference customMapViewFps = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_custom_map_view_fps));
        if (customMapViewFps != null) {
            bindSummary(customMapViewFps);
        }

        // Developer info -> Map theme

        ListPreference mapTheme = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_map_theme));
        if (mapTheme != null) {
            bindSummary(mapTheme);
        }

        // App info -> Permissions

        Preference appPermissions = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_permissions));
        if (appPermissions != null) {
            appPermissions.setOnPreferenceClickListener(this::openAppPermissions);
        }

        // App info -> Version

        Preference versionPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_info_version));
        if (versionPreference != null) {
            // The summary shows the version name; a click opens the detailed version dialog.
            versionPreference.setSummary(VersionInfo.getVersionName());
            versionPreference.setOnPreferenceClickListener(this::showVersionInfo);
        }

        // App info -> Licenses

        Preference licensesPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_info_licenses));
        if (licensesPreference != null) {
            licensesPreference.setOnPreferenceClickListener(this::showLicenses);
        }
    }

    /**
     * Receives the parent's fragment result. Only a true profile_deleted flag starts the logout,
     * by adding a LogoutFragment with no view under the tag that onChanged checks to keep the
     * loading state.
     */
    @SuppressWarnings("unused")
    private Unit onProfileDeleted(String requestKey, Bundle result) {
        boolean wasProfileDeleted = result.getBoolean("profile_deleted", false);
        if (wasProfileDeleted) {
            setLoadingState(true);
            getChildFragmentManager().beginTransaction()
                    .add(LogoutFragment.newInstance(), "logout_fragment")
                    .commit();
        }

        // The Kotlin function type requires a Unit return value.
        return Unit.INSTANCE;
    }

    /**
     * Opens the system app-details screen for this package. It does nothing without an activity
     * and returns false either way.
     */
    public final boolean openAppPermissions(@SuppressWarnings("unused") Preference unused) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (getActivity() != null) {
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            requireContext().startActivity(intent);
        }
        return false;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so that setLoadingState can hide and show it.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        // Overlay a loading indicator onto the settings view
        FrameLayout frameLayout = new FrameLayout(requireContext());
        frameLayout.addView(fragmentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new LoadingStateView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The indicator is added after the list, so it is drawn on top of it, centred.
        frameLayout.addView(loadingView, layoutParams);

        // Disable the item animations of the list.
        if (getListView().getItemAnimator() != null) {
            // Zero durations make the visibility changes from onChanged apply at once instead of
            // animating.
            getListView().getItemAnimator().setAddDuration(0);
            getListView().getItemAnimator().setChangeDuration(0);
            getListView().getItemAnimator().setRemoveDuration(0);
            getListView().getItemAnimator().setMoveDuration(0);
        }

        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The manual owner gets ON_CREATE here and ON_DESTROY in onDestroyView, so its lifetime
        // follows the fragment's view, not the fragment.
        lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart has already delivered ON_START, so the registry moves through CREATED, STARTED
        // and RESUMED in order.
        lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /**
     * Handle account state changes for the root user settings screen.
     */
    @Override
    public void onChanged(@Nullable User user) {
        // Keeps the busy indicator while a logout fragment is pending; otherwise shows the list,
        // now that the user state is known.
        setLoadingState(getChildFragmentManager().findFragmentByTag("logout_fragment") != null);

        String signInKey = getString(R.string.preference_key_account_sign_in);

        // The branch depends on which of these the current screen has: the account category, or
        // else the sign-in category.
        PreferenceCategory accountCategory = getPreferenceScreen().findPreference(getString(R.string.preference_key_account_category));
        PreferenceCategory applicationCategory = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_category));

        ButtonPreference accountSignOut = (ButtonPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_sign_out));
        MultilinePreferenceCategory accountSignIn = (MultilinePreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_sign_in_category));

        if (accountCategory != null) {
            // A null user means signed out.
            if (user == null) {
                // hide general account options
                for (int i = 0; i < accountCategory.getPreferenceCount(); i++) {
                    Preference pref = accountCategory.getPreference(i);
                    // Signed out, a child gets setVisible(true) only when its getKey() equals the sign-in key.
                    // Signed in, the loop below does the opposite.
                    pref.setVisible(pref.getKey().equals(signInKey));
                }

                // get sign-in button
                ButtonPreference buttonSignIn = (ButtonPreference) accountCategory.findPreference(getString(R.string.preference_key_account_sign_in));
                // The cast and these calls require the sign-in button to exist in the account
                // category.
                buttonSignIn.setVisible(true);
                // It is not selectable, so only its button reacts, through openLoginScreen.
                buttonSignIn.setSelectable(false);
                buttonSignIn.setOnButtonClickListener(this::openLoginScreen);

                // allow language option (always available)
                Preference applicationLanguage = applicationCategory.findPreference(getString(R.string.preference_key_app_language_region));
                if (applicationLanguage != null) {
                    applicationLanguage.setOnPreferenceClickListener(this::openLanguageSettings);
                }
            }
            // user is logged in
            else {
                // always hide the sign-in button
                for (int i = 0; i < accountCategory.getPreferenceCount(); i++) {
                    Preference pref = accountCategory.getPreference(i);
                    pref.setVisible(!pref.getKey().equals(signInKey));
                }

                // show membership screen/activity if user is logged in
                Preference membershipScreen = accountCategory.findPreference(getString(R.string.preference_key_account_membership_screen));
                // Requires the membership entry to exist. It is hidden again unless the membership
                // feature is available, even though the loop above made it visible.
                membershipScreen.setVisible(MembershipFeature.isAvailable(requireContext()));
                membershipScreen.setOnPreferenceClickListener(this::openMembershipScreen);
                Preference accountLanguage = accountCategory.findPreference(getString(R.string.preference_key_account_language_region));
                if (accountLanguage != null) {
                    accountLanguage.setOnPreferenceClickListener(this::openAccountLanguage);
                }

                // get application settings category
                Preference applicationLanguage = applicationCategory.findPreference(getString(R.string.preference_key_app_language_region));
                // When signed in, the app-level language entry is hidden and the account language
                // entry is used; both open LanguageRegionFragment.
                applicationLanguage.setVisible(false); // hide option

                // Both entries are required here, since neither lookup is null-checked.
                accountCategory.findPreference(getString(R.string.preference_key_account_notifications)).setOnPreferenceClickListener(this::openNotifications);
                accountCategory.findPreference(getString(R.string.preference_key_app_privacy_screen)).setOnPreferenceClickListener(this::openPrivacy);

                // The buddy beacon screen may have been removed.
                Preference buddyBeaconScreen = accountCategory.findPreference(getString(R.string.preference_key_app_buddybeacon_screen));
                if (buddyBeaconScreen != null) {
                    buddyBeaconScreen.setOnPreferenceClickListener(this::openBuddyBeacon);
                }

                // Only show connected accounts if the user has any
                Preference connectedAccounts = accountCategory.findPreference(getString(R.string.preference_key_account_connected_accounts));
                if (connectedAccounts != null) {
                    // getConnectedAccounts is assumed non-null; only an empty list leads to
                    // setVisible(false).
                    if (user.getConnectedAccounts().isEmpty()) {
                        // Hiding here overrides the setVisible(true) that the loop above gave
                        // every entry other than sign-in.
                        connectedAccounts.setVisible(false);
                    } else {
                        connectedAccounts.setVisible(true);
                        connectedAccounts.setOnPreferenceClickListener(this::openConnectedAccounts);
                    }
                }
            }
        }
        // no account category on this screen
        else if (accountSignIn != null) {
            // Show account information like email address and user ID
            if (user != null) {
                // Summary lines are the welcome text, the e-mail, and the backend id when it is
                // non-empty. Example: an id of 42 adds a third line; a null or empty id leaves
                // two.
                String summary = getString(R.string.salutation_welcome) + "\n" + user.getContact().getEmail();
                String userId = Utils.getBackendId(user);
                if (userId != null && !userId.isEmpty()) {
                    summary += "\n" + userId;
                }
                accountSignIn.setSummary(summary);
            }

            if (accountSignOut != null) {
                // display sign-out button but hide sign-in category
                if (user != null) {
                    // Activate delete-command only when logged in
                    
                    ButtonPreference delete = (ButtonPreference) findPreference(getString(R.string.preference_key_account_delete));
                    // Deletion is enabled only when the parent's callbacks exist.
                    if (delete != null && getBaseCallback() != null) {
                        delete.setEnabled(true);
                        delete.setOnButtonClickListener(this::confirmDeleteAccount);
                    }
                    
                    accountSignOut.setEnabled(true);
                    accountSignOut.setSelectable(false);
                    accountSignOut.setOnButtonClickListener(this::confirmSignOut);
                } else {
                    // Hand over to the callbacks if the user isn't logged in.
                    if (getBaseCallback() != null) {
                        // Hands over to the parent's callbacks and leaves the buttons as they are.
                        getBaseCallback().onSignedOut();
                    } else {
                        // Fallback without callbacks
                        accountSignOut.setEnabled(false);

                        ButtonPreference delete = (ButtonPreference) findPreference(getString(R.string.preference_key_account_delete));
                        if (delete != null) {
                            delete.setEnabled(false);
                        }
                    }
                }
            }
        }

        // Rebinds the debug token listener on every user update, on any screen that has the entry.
        EditTextPreference debugUserTokenPreference = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_debug_user_token));
        if (debugUserTokenPreference != null) {
            bindApiDebugToken(debugUserTokenPreference);
        }
    }

    /**
     * Only shows the confirmation under the delete_profile tag; no deletion is started in this
     * method.
     */
    public final void confirmDeleteAccount(@SuppressWarnings("unused") View view) {
        showDialog(AlertDialogBuilder.builder()
                        .message(getResources().getString(R.string.alert_delete_account))
                        .positiveButton(getString(R.string.yes))
                        .negativeButton(getString(R.string.no))
                        .build(),
                "delete_profile");
    }

    /**
     * Only shows the confirmation under the logout_dialog tag; no logout is started in this
     * method.
     */
    public final void confirmSignOut(@SuppressWarnings("unused") View view) {
        showDialog(AlertDialogBuilder.builder()
                        .message(getResources().getString(R.string.alert_signout))
                        .positiveButton(getString(R.string.yes))
                        .negativeButton(getString(R.string.no))
                        .build(),
                "logout_dialog");
    }

    /**
     * These open handlers return true to mark the click as handled, except openMembershipScreen,
     * which returns false after opening its fragment.
     */
    public final boolean openLanguageSettings(@SuppressWarnings("unused") Preference unused) {
        openFragment(LanguageRegionFragment.newInstance());
        return true;
    }

    public final boolean openMembershipScreen(@SuppressWarnings("unused") Preference unused) {
        openFragment(MembershipFragment.newInstance());
        return false;
    }

    public final boolean openAccountLanguage(@SuppressWarnings("unused") Preference unused) {
        openFragment(LanguageRegionFragment.newInstance());
        return true;
    }

    public final boolean openNotifications(@SuppressWarnings("unused") Preference unused) {
        openFragment(NotificationSettingsFragment.newInstance());
        return true;
    }

    public final boolean openPrivacy(@SuppressWarnings("unused") Preference unused) {
        openFragment(PrivacySettingsFragment.newInstance());
        return true;
    }

    public final boolean openBuddyBeacon(@SuppressWarnings("unused") Preference unused) {
        openFragment(BuddyBeaconSettingsFragment.newInstance());
        return true;
    }

    public final boolean openConnectedAccounts(@SuppressWarnings("unused") Preference unused) {
        openFragment(ConnectedAccountsFragment.newInstance());
        return true;
    }

    @SuppressWarnings("unused")
    public final void openLoginScreen(View unused) {
        SettingsParentFragment parent = (SettingsParentFragment) getCallbackFragment();
        if (parent != null) {
            LoginNavigator.openLogin(parent, false, LoginOrigin.COMMUNITY);
        }
    }

    /**
     * Static, so a lambda can capture the two dependent preferences with it. newValue must be a
     * Boolean, since the cast unboxes it; returning true lets the checkbox store its value.
     */
    public static boolean onLogWriteToggled(@Nullable ListPreference logPriority, @Nullable Preference sendLogs, @SuppressWarnings("unused") Preference preference, Object newValue) {
        boolean enableLogging = (boolean)newValue;
        // Disable log sharing if log writing hasn't been activated
        if (logPriority != null) {
            logPriority.setEnabled(enableLogging);
        }
        if (sendLogs != null) {
            sendLogs.setEnabled(enableLogging);
        }
        return true;
    }

    public final boolean onSyncLogToggled(@SuppressWarnings("unused") Preference preference, Object newValue) {
        // newValue is cast to a boolean, as the switch supplies; returning true also keeps the
        // preference's own stored value in step with the repository setting.
        RepositoryManager.instance(getContext()).set(RepositoryManager.BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE, (boolean)newValue);
        return true;
    }

    public final boolean onMobileDataSyncToggled(@SuppressWarnings("unused") Preference preference, Object newValue) {
        RepositoryManager.instance(getContext()).set(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA, (boolean)newValue);
        return true;
    }

    public final void cancelOfflineClear(@SuppressWarnings("unused") View view) {
        // Sends the same service an action_cancel extra; the progress Snackbar's cancel action
        // calls this method.
        Intent intent = new Intent(requireContext(), ClearOfflineDatabaseService.class);
        intent.putExtra("action_cancel", true);
        requireActivity().startService(intent);
    }

    public final boolean clearOfflineContent(@SuppressWarnings("unused") Preference preference) {
        // Starts the clear right away; progress and the result come back through cacheCallback.
        requireActivity().startService(new Intent(requireActivity(), ClearOfflineDatabaseService.class));
        return false;
    }

    public final boolean openOfflineContent(@SuppressWarnings("unused") Preference preference) {
        openFragment(OfflineContentFragment.newInstance(requireContext(), OfflineContent.Type.OOI));
        return true;
    }

    public final boolean openOfflineMaps(@SuppressWarnings("unused") Preference preference) {
        openFragment(OfflineContentFragment.newInstance(requireContext(), OfflineContent.Type.MAP));
        return true;
    }

    public final boolean exportGpsCsv(@SuppressWarnings("unused") Preference preference) {
        // getExternalFilesDir may return null when external storage is unavailable; new File with
        // a null parent then gives a relative tracks path, so exists decides what follows.
        File externalDir = requireContext().getExternalFilesDir(null);
        File tracksDir = new File(externalDir, "tracks");
        if (tracksDir != null && tracksDir.exists()) {
            // Keeps only names ending in .csv; listFiles returns null on an I/O error, which ends
            // the method with false.
            File[] files = tracksDir.listFiles((dir, name) -> name.endsWith(".csv"));
            if (files == null) {
                return false;
            }
            List<String> items = new ArrayList<>();
            for (File file: files) {
                items.add(file.getName());
            }
            if (items.size() > 0) {
                // New boolean arrays are already all false, so every item starts unchecked.
                boolean[] selection = new boolean[items.size()];
                Arrays.fill(selection, false);

                AppDialog dialog = AlertDialogBuilder.builder()
                    .cancelable(true)
                    .title("CSV files")
                    .multiChoiceItems(items, selection)
                    .message("Recorded CSV Log files")
                    .positiveButton(getString(R.string.export_pois))
                    .build();

                // Returns true only after the selection dialog is shown; both empty cases show a
                // toast and return false.
                showDialog(dialog, "gps_recording_entries");

                return true;
            } else {
                Toast.makeText(getContext(), "No track csv files found.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "No track csv files found.", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public final boolean deleteLogs(@SuppressWarnings("unused") Preference preference) {
        boolean success = false;
        // Deletes every file whose name the platform maps to text/plain, such as a .txt name, and
        // then the folder itself.
        File trackLogDirectory = FileLogger.getLogFolder(requireContext());
        if (trackLogDirectory != null) {
            File[] files = trackLogDirectory.listFiles(file -> "text/plain".equals(URLConnection.guessContentTypeFromName(file.getName())));
            if (files != null) {
                for (File file: files) {
                    file.delete();
                }
                // File.delete fails on a folder that is not empty, so a file of another type keeps
                // the folder and suppresses the toast; success is still true once the listing
                // worked.
                boolean deleted = trackLogDirectory.delete();
                success = true;
                if (deleted) {
                    Toast.makeText(getContext(), "Logfiles deleted successfully.", Toast.LENGTH_LONG).show();
                }
            }
        }
        return success;
    }

    public final boolean resetDialogs(@SuppressWarnings("unused") Preference preference) {
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            // All four stores are reset on the application context; the toast confirms after all
            // of them have run.
            new DialogPreferences(getActivity().getApplicationContext()).reset();
            new PromptPreferences(getActivity().getApplicationContext()).reset();
            new HintPreferences(getActivity().getApplicationContext()).reset();
            new NoticePreferences(getActivity().getApplicationContext()).reset();

            Toast.makeText(getContext(), R.string.settings_dialogs_toast, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public final boolean confirmResync(@SuppressWarnings("unused") Preference preference) {
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            final AppDialog appDialog = AlertDialogBuilder.builder()
                    .cancelable(true)
                    .title(getString(R.string.reset))
                    .message(getString(R.string.dialog_resync))
                    .positiveButton(getString(R.string.ok))
                    .negativeButton(getString(R.string.cancel))
                    .build();

            showDialog(appDialog, "reset_sync");
        }
        return false;
    }

    public final boolean onCachePathChanged(ListPreference preference, @SuppressWarnings("unused") Preference unused, Object newValue) {
        // The cache move runs asynchronously: returning true lets the list store the new path now,
        // and CachePathChangeCallback.onError later sets it back to the path in use.
        FileSource.setResourcesCachePath(newValue.toString(), new CachePathChangeCallback(this, preference));
        return true;
    }

    public final boolean showApiServerInfo(ButtonPreference preference, @SuppressWarnings("unused") Preference unused) {
        String title = "Server Info";
        // Falls back to a fixed title when the button has none.
        if (preference.getTitle() != null) {
            title = preference.getTitle().toString();
        }
        if(OA.getSharedConfiguration() != null) {
            // Build the URL of the Server Info page
            String apiPath = "/api/showServerInfo";
            // Only the scheme and the fixed path are added around the server value, which is used
            // as the host.
            String apiUrl = "https://" + OA.getSharedConfiguration().getApiServer().getValue() + apiPath;

            openFragment(
                    BaseWebFragment.newInstance(apiUrl, title)
            );
        }
        else {
            Toast.makeText(requireContext(), "Could not determine Shared Configuration", Toast.LENGTH_LONG).show();
        }
        // Returns true in both cases, so the click counts as handled even when only the toast
        // appeared.
        return true;
    }

    public final boolean shareLogs(@SuppressWarnings("unused") Preference preference) {
        // Uses the same text/plain filter as deleteLogs, so exactly the files that deleteLogs
        // would remove are shared.
        File trackLogDirectory = FileLogger.getLogFolder(getContext());

        if (trackLogDirectory == null) {
            Toast.makeText(getContext(), "There is no log available yet which can be shared.", Toast.LENGTH_LONG).show();
            return false;
        }

        File[] files = trackLogDirectory.listFiles(file -> "text/plain".equals(URLConnection.guessContentTypeFromName(file.getName())));
        // Several files go into a multi-share intent; exactly one gets a single-file intent with
        // its guessed MIME type; with none the method returns true with no feedback.
        if (files.length > 1) {
            Intent intent = ShareIntents.createMultiShareIntent(requireContext(), Arrays.asList(files), getString(R.string.share));
            if (intent == null) {
                return false;
            } else {
                startActivity(intent);
                return true;
            }
        } else if (files.length == 1) {
            String mimeType = URLConnection.guessContentTypeFromName(files[0].getName());

            Intent intent = ShareIntents.createShareIntent(requireContext(), files[0], mimeType, getString(R.string.share));
            if (intent == null) {
                return false;
            } else {
                startActivity(intent);
                return true;
            }
        }
        return true;
    }

    public final boolean shareSyncLog(@SuppressWarnings("unused") Preference preference) {
        List<File> logFiles = new ArrayList<>();
        // The sync logger is either a StackedLogger of several loggers or a single FileLogger.
        // Only file-backed loggers contribute, each resolved to its file through
        // FileLogger.getLogFile.
        Logger logger = RepositoryManager.instance(getContext()).getSyncLogger();
        if (logger instanceof StackedLogger) {
            for (Logger tempLogger : ((StackedLogger) logger).getLoggers()) {
                if(tempLogger instanceof FileLogger){
                    FileLogger fileLogger = (FileLogger)tempLogger;
                    File file = FileLogger.getLogFile(requireContext(), fileLogger.getLogFileName());
                    if(file != null) {
                        logFiles.add(file);
                    }
                }
            }
        } else if (logger instanceof FileLogger) {
            FileLogger fileLogger = (FileLogger)logger;
            File file = FileLogger.getLogFile(requireContext(), fileLogger.getLogFileName());
            if(file != null) {
                logFiles.add(file);
            }
        }

        // No sync log content available
        if (logFiles.isEmpty()) {
            Toast.makeText(getContext(), "There is no sync log available yet. Please start syncing...", Toast.LENGTH_LONG).show();
            return false;
        }

        // Setup and start share intent
        if (logFiles.size() > 1) {
            // If an intent cannot be built, the method returns false with no message.
            Intent intent = ShareIntents.createMultiShareIntent(requireContext(), logFiles, getString(R.string.share));
            if (intent == null) {
                return false;
            } else {
                startActivity(intent);
            }
        } else {
            File logFile = logFiles.get(0);
            String mimeType = URLConnection.guessContentTypeFromName(logFile.getName());

            Intent intent = ShareIntents.createShareIntent(requireContext(), logFile, mimeType, getString(R.string.share));
            if (intent == null) {
                return false;
            } else {
                startActivity(intent);
            }
        }
        return true;
    }

    public final boolean shareSupportLog(@SuppressWarnings("unused") Preference preference) {
        List<File> logFiles = new ArrayList<>();
        // With no shared configuration there is nothing to share, and the click still counts as
        // handled.
        Configuration config = OA.getSharedConfiguration();
        if (config == null) {
            return true;
        }
        Logger logger = config.getLogger();
        if (logger instanceof StackedLogger) {
            for (Logger tempLogger : ((StackedLogger) logger).getLoggers()) {
                // Confidential loggers are left out, so only non-confidential file logs are
                // shared. A single logger that is not stacked is not considered at all.
                if (! tempLogger.isConfidentialLogger() && tempLogger instanceof FileLogger) {
                    FileLogger fileLogger = (FileLogger) tempLogger;
                    File file = FileLogger.getLogFile(requireContext(), fileLogger.getLogFileName());
                    if (file != null) {
                        logFiles.add(file);
                    }
                }
            }
        }

        // No support log content available
        if (logFiles.isEmpty()) {
            Toast.makeText(getContext(), "There is no support log available yet. Please try again later...", Toast.LENGTH_LONG).show();
            return true;
        }

        // Setup and start share intent, falling back to the first file
        if (logFiles.size() > 1) {
            // If the multi-share intent cannot be built, control falls through and only the first
            // file is shared with the extended intent.
            Intent intent = ShareIntents.createMultiShareIntent(requireContext(), logFiles, getString(R.string.share));
            if (intent != null) {
                startActivity(intent);
                return true;
            }
        }

        File logFile = logFiles.get(0);
        String mimeType = URLConnection.guessContentTypeFromName(logFile.getName());

        // On failure a toast explains; every path through this method returns true.
        Intent intent = ShareIntents.createExtendedShareIntent(requireContext(), logFile, mimeType, getString(R.string.share), null, true);
        if (intent == null) {
            Toast.makeText(getContext(), "Sharing the log failed.", Toast.LENGTH_LONG).show();
            return true;
        }
        startActivity(intent);
        return true;
    }

    public final boolean onSaveImagesToggled(@SuppressWarnings("unused") Preference unused, @SuppressWarnings("unused") Object unused2) {
        // Posted rather than run inline, so the hint is recomputed after this listener returns
        // true and the switch has stored its new value.
        new Handler(Looper.getMainLooper()).post(this::updateSaveImagesHint);
        return true;
    }

    public final boolean showVersionInfo(@SuppressWarnings("unused") Preference unused) {
        final AppDialog appDialog = AlertDialogBuilder.builder()
                .cancelable(true)
                .title(getString(R.string.version_info))
                .message(VersionInfo.getVersionDetails(requireContext()))
                .positiveButton(getString(R.string.ok))
                .negativeButton(getString(R.string.action_copy_to_clipboard))
                .build();

        showDialog(appDialog, "version_info_dialog_fragment");

        return true;
    }

    public final boolean showLicenses(Preference preference) {
        // Shown as a child dialog tagged with the preference key, not through the parent like the
        // other dialogs.
        new NoticesDialog.Builder(requireContext())
                .setNotices(de.alpstein.alpregio.Neanderlandsteig.R.raw.notices)
                .build()
                .show(getChildFragmentManager(), preference.getKey());
        return true;
    }

    public final boolean showDeviceStatistics(@SuppressWarnings("unused") Preference unused) {
        StringBuilder text = new StringBuilder();
        Map<DeviceStatistic, String> stats = DeviceStatistic.getAllStatistics(getContext());
        // The last key is taken from an array copy of the key set so that no newline follows the
        // final line. Example: statistics A, B and C give the text A, newline, B, newline, C.
        DeviceStatistic lastStat = (DeviceStatistic) stats.keySet().toArray()[stats.keySet().toArray().length-1];
        for (Map.Entry<DeviceStatistic, String> stat: stats.entrySet()) {
            text.append(stat.getKey().getDescription()).append(": ").append(stat.getValue());
            // Map keys are unique, so comparing ordinals matches only the last entry.
            if (lastStat.ordinal() != stat.getKey().ordinal()) {
                text.append("\n");
            }
        }

        final AppDialog appDialog = AlertDialogBuilder.builder()
                .cancelable(true)
                .title("Device statistics")
                .message(text.toString())
                .positiveButton(getString(R.string.ok))
                .negativeButton(getString(R.string.action_copy_to_clipboard))
                .build();

        showDialog(appDialog, "device_statistics");

        return true;
    }

    public final boolean makeTrackLonger(@SuppressWarnings("unused") Preference preference) {
        // withService hands the recorder service to StopRecorderCallback, which asks it to
        // lengthen the track; this method does not wait for the result.
        TrackRecorderController.Companion.withService(requireContext(), new StopRecorderCallback(this));
        return true;
    }

    @Override
    public void onDestroy() {
        // Cleanup runs before super.onDestroy, while the fragment is still attached, so
        // requireContext works and the preferences can still be read.
        deleteSyncLogs();

        deleteGpsTracks();

        super.onDestroy();
    }

    public final void deleteSyncLogs() {
        // Delete the sync log files if writing them is disabled.
        RepositoryManager repositoryManager = RepositoryManager.instance(requireContext());
        // Acts only when sync logging is off; the files of file-backed loggers are deleted and
        // other loggers are ignored.
        if (!repositoryManager.get(RepositoryManager.BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE)) {
            Logger logger = RepositoryManager.instance(requireContext()).getSyncLogger();
            if (logger instanceof StackedLogger) {
                for (Logger tempLogger : ((StackedLogger) logger).getLoggers()) {
                    if(tempLogger instanceof FileLogger){
                        FileLogger fileLogger = (FileLogger)tempLogger;
                        File file = FileLogger.getLogFile(requireContext(), fileLogger.getLogFileName());
                        if(file != null && file.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                }
            } else if (logger instanceof FileLogger) {
                FileLogger fileLogger = (FileLogger)logger;
                File file = FileLogger.getLogFile(requireContext(), fileLogger.getLogFileName());
                if(file != null && file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
    }

    public final void deleteGpsTracks() {
        // Reads the switch on the current screen; on screens without it, no tracks are deleted.
        SwitchPreferenceCompat gpsTrackingPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.preference_key_app_tracking_gps_debugging_enabled));
        if (gpsTrackingPreference != null) {
            boolean enabled = gpsTrackingPreference.isChecked();
            if(!enabled) {
                // With the switch off, every entry in the tracks directory is deleted, not only
                // the .csv files that exportGpsCsv lists.
                File externalDir = requireContext().getExternalFilesDir(null);
                File tracksDir = new File(externalDir, "tracks");
                if (tracksDir != null && tracksDir.exists()) {
                    File[] files = tracksDir.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        // Events are sent before super on the way down, the reverse of the way up, so observers
        // see ON_PAUSE while the fragment is still resumed.
        lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // ON_DESTROY moves the owner to DESTROYED, and LiveData removes observers bound to it.
        lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // A fresh owner starts again from INITIALIZED for the next view, and onViewCreated
        // advances it.
        lifecycleOwner = new FragmentLifecycleOwner();
        super.onDestroyView();
    }

    public final void updateSaveImagesHint() {
        // The hint summary names the photo directory, or is empty when ImageStorage returns none.
        Preference saveImagesHintPreference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_save_images_to_storage_hint));
        if (saveImagesHintPreference != null) {
            File imageDir = ImageStorage.getPhotoDirectory(this, false);
            saveImagesHintPreference.setSummary(
                    (imageDir == null) ? "" : TextTemplate.from(requireContext(), R.string.settings_save_photo_android_hint).put(imageDir.getPath()).format()
            );
        }
    }

    /*
     * API Hosts settings
     */

    public final void bindApiServerPreference(ListPreference listPreference, EditTextPreference customPreference) {
        // Sets the host field's enabled state and both summaries from the stored list value, then
        // installs a listener that defers each change until the login check in
        // onApiServerConfirmed.
        Configuration config = OA.getSharedConfiguration();

        // Without a shared configuration, the production server is taken as the default.
        ApiServer defaultApiServer = (config != null) ? config.getApiServer() : ApiServer.production();

        String defaultLabel = getString(R.string.preference_value_app_developer_api_server_default);
        String productionLabel = getString(R.string.preference_value_app_developer_api_server_production);
        String approvalLabel = getString(R.string.preference_value_app_developer_api_server_approval);
        String developmentLabel = getString(R.string.preference_value_app_developer_api_server_development);
        String customLabel = getString(R.string.preference_value_app_developer_api_server_other);

        // productionLabel ends up naming what the default entry resolves to. Example: a
        // configuration on the approval server makes the default summary read the default label
        // followed by the approval label in brackets.
        if (!defaultApiServer.isProduction()) {
            if (defaultApiServer.isApproval()) {
                productionLabel = approvalLabel;
            } else if (defaultApiServer.isDevelopment()) {
                productionLabel = developmentLabel;
            } else {
                productionLabel = customLabel;
            }
        }

        // Read only in the custom branch, for the stored host name. The branches below call equals
        // on listPreference.getValue, so a stored list value is required.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Show one of the presets, ignore the former custom value if available.
        if (listPreference.getValue().equals(defaultLabel)) {
            customPreference.setEnabled(false);

            customPreference.setSummary(defaultApiServer.getValue());

            listPreference.setSummary(defaultLabel + " (" + productionLabel + ")");
        }

        // Show approval preset.
        else if (listPreference.getValue().equals(approvalLabel)) {
            customPreference.setEnabled(false);

            customPreference.setSummary(ApiServer.approval().getValue());

            listPreference.setSummary(listPreference.getValue());
        }

        // Show development preset.
        else if (listPreference.getValue().equals(developmentLabel)) {
            customPreference.setEnabled(false);

            customPreference.setSummary(ApiServer.development().getValue());

            listPreference.setSummary(listPreference.getValue());
        }

        // Show the user's custom value.
        else if (listPreference.getValue().equals(customLabel)) {
            AppConfig appServices = OAApplication.getAppServices(getContext());

            if (appServices != null) {
                // Without app services, the host field keeps its current enabled state.
                customPreference.setEnabled(appServices.isDeveloperMode());
            }

            customPreference.setSummary(sharedPrefs.getString(getString(R.string.preference_key_app_developer_api_server_other_hostname), null));

            listPreference.setSummary(listPreference.getValue());
        }

        // Show the SDK default value.
        else {
            customPreference.setEnabled(false);

            customPreference.setSummary(ApiServer.production().getValue());

            listPreference.setSummary(listPreference.getValue());
        }

        // Make a copy for the listener.
        String finalProductionLabel = productionLabel;

        // All labels and the default server are captured so the listener can redo the same summary
        // logic for the newly chosen value.
        listPreference.setOnPreferenceChangeListener((preference, listValue) -> onApiServerPreferenceChanged(listPreference, defaultLabel, customPreference, defaultApiServer, finalProductionLabel, approvalLabel, developmentLabel, customLabel, preference, listValue));
    }

    @SuppressWarnings("unused")
    public final boolean onApiServerPreferenceChanged(ListPreference listPreference, String defaultLabel, EditTextPreference customPreference, ApiServer defaultApiServer, String finalProductionLabel, String approvalLabel, String developmentLabel, String customLabel, Preference preference, Object listValue) {
        // Asks asynchronously whether a saved login can be restored; onApiServerConfirmed uses
        // that result to decide whether the switch is allowed.
        OAX oax = new OAX(getContext());
        oax.communityX().user().canAutoLogin()
                .async(loggedIn -> onApiServerConfirmed(listPreference, listValue, defaultLabel, customPreference, defaultApiServer, finalProductionLabel, approvalLabel, developmentLabel, customLabel, loggedIn));
        // Returning false stops the framework from storing the selection. onApiServerConfirmed
        // stores it later through setValue, and only if the change is allowed.
        return false;
    }

    public final void onApiServerConfirmed(ListPreference listPreference, Object listValue, String defaultLabel, EditTextPreference customPreference, ApiServer defaultApiServer, String finalProductionLabel, String approvalLabel, String developmentLabel, String customLabel, Unit loggedIn) {
        // A null result is treated as having no user. The switch is allowed then, and whenever the
        // dms__enabled flag is set.
        if (getResources().getBoolean(R.bool.dms__enabled) || loggedIn == null) {
            // Stores the choice by hand, because the listener returned false.
            listPreference.setValue(listValue.toString());

            // Show info on currently defined server.
            if (listValue.equals(defaultLabel)) {
                customPreference.setEnabled(false);

                customPreference.setSummary(defaultApiServer.getValue());

                listPreference.setSummary(listValue.toString() + " (" + finalProductionLabel + ")");
            }

            // Show approval preset.
            else if (listValue.equals(approvalLabel)) {
                customPreference.setEnabled(false);

                customPreference.setSummary(ApiServer.approval().getValue());

                listPreference.setSummary(listValue.toString());
            }

            // Show development preset.
            else if (listValue.equals(developmentLabel)) {
                customPreference.setEnabled(false);

                customPreference.setSummary(ApiServer.development().getValue());

                listPreference.setSummary(listValue.toString());
            }

            // Show the user's custom value.
            else if (listValue.equals(customLabel)) {
                // Unlike the initial binding, choosing custom here enables the host field without
                // checking developer mode, and shows the field's text instead of the stored
                // preference.
                customPreference.setEnabled(true);

                customPreference.setSummary(customPreference.getText());

                listPreference.setSummary(listValue.toString());
            }

            // Show the SDK default value.
            else {
                customPreference.setEnabled(false);

                customPreference.setSummary(ApiServer.production().getValue());

                listPreference.setSummary(listValue.toString());
            }

            Toast.makeText(getContext(), "Api-Server changed: You should force-restart the application", Toast.LENGTH_LONG).show();

            // Log out the current user, if any.
            if (loggedIn != null) {
                // With a logged-in user the switch still goes ahead, then logs out through a
                // LogoutFragment under the tag that onChanged checks.
                setLoadingState(true);
                getChildFragmentManager().beginTransaction()
                        .add(LogoutFragment.newInstance(), "logout_fragment")
                        .commit();
            }
        } else {
            // Reached only when the flag is off and a login exists; setValue is not called, so the
            // list keeps its previous value.
            Toast.makeText(getContext(), "Error: you must logout from your user-account before changing the server", Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Navigation Hosts settings
     */

    public final void bindNavigationServer(final ListPreference listPreference, final EditTextPreference customPreference) {

        String defaultServer = getString(R.string.preference_value_app_developer_navigation_server_default);
        // Precondition: a stored list value, since equals is called on it.
        String selectedInListPreference  = listPreference.getValue();
        String customServer = getString(R.string.preference_value_app_developer_navigation_server_custom);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // if custom server is select then set its value to defined custom server
        if (selectedInListPreference.equals(customServer)){
            // Reads the stored host string; a null result clears the summary.
            String editTextServer = sharedPrefs.getString(getString(R.string.preference_key_app_developer_navigation_server_other_hostname),null);
            customPreference.setSummary(editTextServer);
            listPreference.setSummary(listPreference.getValue());
        }else{
            // Any choice other than custom shows the default server string in both summaries, not
            // the chosen entry.
            customPreference.setSummary(defaultServer);
            listPreference.setSummary(defaultServer);
        }

        listPreference.setOnPreferenceChangeListener((preference, listValue) -> navigationServerChanged(listPreference, customServer, customPreference, defaultServer, preference, listValue));
    }

    /**
     * Always returns false; the selection is stored through setValue instead of by the framework.
     */
    public static boolean navigationServerChanged(ListPreference listPreference, String customServer, EditTextPreference customPreference, String defaultServer, @SuppressWarnings("unused") Preference preference, Object listValue) {

        // Stored by hand before the summaries change, so the false return skips only the
        // framework's own storing and the value is not lost.
        listPreference.setValue(listValue.toString());

        // check if custom value is selected
        if (listValue.equals(customServer)) {

            // show current value defined of custom navigation server
            customPreference.setSummary(customPreference.getText());

            // show info for the selected navigation preview
            listPreference.setSummary(listValue.toString());

        } else {
            customPreference.setSummary(defaultServer);
            listPreference.setSummary(defaultServer);
        }

        return false;
    }

    /*
     * Debug settings
     */

    /* Helper to copy the current session information to the clipboard. */
    public final void copySessionToClipboard(Session session) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null;

        if (session != null) {
            // Copies five key=value lines from the session; without a session, a fixed message is
            // copied instead.
            String copiedText = "token=" + session.getToken()
                    + "\nusername=" + session.getUsername()
                    + "\nuserId=" + session.getUserId()
                    + "\naccountId=" + session.getAccountId()
                    + "\nlastLogin=" + session.getLastAuthenticationAt();
            clip = ClipData.newPlainText("Copied Text", copiedText);
        } else {
            clip = ClipData.newPlainText("Copied Text", "No valid session");
        }

        if (clipboard != null && clip != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    public final boolean onDebugCommand(@SuppressWarnings("unused") Preference preference, Object value) {
        // Any string entered is compared with two commands; other input only produces the toast.
        if (value instanceof String) {
            switch ((String) value) {
                case "#Chuck#DumpSession":
                    OAX oax = new OAX(requireContext());
                    // When the autoLogin request finishes, its session is copied to the clipboard;
                    // a null session copies the fallback message.
                    oax.communityX().user().autoLogin().async(this::copySessionToClipboard);
                    break;
                case "#Chuck#Crash":
                    CrashTrigger.crash();
                    break;
                default:
                    break;
            }
        }

        Toast.makeText(getContext(), "Chuck Norris knows what happened", Toast.LENGTH_SHORT).show();
        // Returning false keeps the edit text from storing the command, so the field does not
        // retain it.
        return false;
    }

    public final void bindHelpMeChuck(EditTextPreference customPreference) {
        customPreference.setOnPreferenceChangeListener(this::onDebugCommand);
    }

    /*
     * API Debug settings
     */

    public final boolean onApiTokenChanged(@SuppressWarnings("unused") Preference preference, Object value) {
        // Values that are not strings are rejected without storing; for a string, true lets it be
        // stored while the async chain below runs.
        if (!(value instanceof String)) {
            Toast.makeText(getContext(), "Error: invalid token type (not a string)", Toast.LENGTH_LONG).show();
            return false;
        }

        String token = (String) value;

        OAX oax = new OAX(requireContext());
        // The chain runs canAutoLogin, logoutCurrentUser, onTokenValidated, loginWithSession and
        // onSessionLoaded, each step starting the next from its async result.
        oax.communityX().user().canAutoLogin()
                .async(unit -> logoutCurrentUser(oax, token, unit));
        
        return true;
    }

    public final void logoutCurrentUser(OAX oax, String token, Unit unit) {
        BaseRequest request;
        // With no active session and no user reported by the view model or canAutoLogin, an
        // immediate Unit result takes the place of the logout, so the chain goes on as if a logout
        // had succeeded.
        if (oax.communityX().user().getActiveSession() == null) {
            UserViewModel model = viewModel;
            if ((model == null || model.getUser().getValue() == null) && unit == null) {
                request = RequestFactory.createResultRequest(Unit.INSTANCE);
            } else {
                request = RepositoryManager.instance(requireContext()).logoutUser();
            }
        } else {
            request = RepositoryManager.instance(requireContext()).logoutUser();
        }
        // A null result signals a failed logout; onTokenValidated then stops with a toast.
        request.async((ResultListener<Unit>) result -> onTokenValidated(oax, token, result));
    }

    public final void onTokenValidated(OAX oax, String token, Unit unit) {
        if (unit == null) {
            Toast.makeText(getContext(), "Error: logging out from the current user-account failed...", Toast.LENGTH_LONG).show();
        } else {
            // The token is validated with a fixed first argument; the resulting session, possibly
            // null, is passed to loginWithSession.
            oax.communityX().user().validateToken("ChuckNorris", token)
                    .async(session -> loginWithSession(oax, session));
        }
    }

    public final void loginWithSession(OAX oax, Session session) {
        // The result of prepareLogin, called with false as second argument, decides the toast in
        // onSessionLoaded.
        oax.communityX().user().prepareLogin(session, false)
                .async(this::onSessionLoaded);
    }

    public final void onSessionLoaded(Session session) {
        // On success a community sync is requested for the newly loaded account.
        if (session != null) {
            Toast.makeText(getContext(), "Success. Chuck Norris hijacked " + session.getUserId(), Toast.LENGTH_LONG).show();

            // request a community sync
            RepositoryManager.instance(requireContext()).requestCommunitySync();
        } else {
            Toast.makeText(getContext(), "That didn't work. Even Chuck Norris can't hijack the session with such a token", Toast.LENGTH_LONG).show();
        }
    }

    public final void bindApiDebugToken(EditTextPreference customPreference) {
        customPreference.setOnPreferenceChangeListener(this::onApiTokenChanged);
    }

    /*
     * Firebase settings
     */

    public final void bindPushToken(EditTextPreference customPreference) {
        PushTokenManager pm = PushTokenManager.Companion.getInstance(requireContext());
        // The preference is filled whenever loadToken delivers the token to applyTokenSummary.
        pm.loadToken(token -> applyTokenSummary(customPreference, token));
    }

    /**
     * setSummary and setText both receive the token; without one they get "-" and a placeholder message.
     */
    public static void applyTokenSummary(EditTextPreference p, String t) {
        if (t != null) {
            p.setSummary(t);
            p.setText(t);
        } else {
            p.setSummary("-");
            p.setText("No token available");
        }
    }

    public final void bindFirebaseToken(EditTextPreference customPreference) {
        FirebaseTokenManager ftm = FirebaseTokenManager.Companion.getInstance(requireContext());
        // Same flow as bindPushToken, but through FirebaseTokenManager, whose callback needs a
        // Unit-returning function.
        ftm.loadToken(token -> showTokenSummary(customPreference, token));
    }

    public static Unit showTokenSummary(EditTextPreference p, String t) {
        if (t != null) {
            p.setSummary(t);
            p.setText(t);
        } else {
            p.setSummary("-");
            p.setText("No token available");
        }

        // Returns null instead of Unit.INSTANCE as the callback result.
        return null;
    }

    /*
     * Developer settings
     */

    public static boolean onSupportDebugChanged(@SuppressWarnings("unused") Preference preference, Object newValue) {
        // newValue must be a Boolean. The enable supplier captures this fixed value, so each later
        // check by the logger sees this choice.
        boolean newValueBoolean = (boolean)newValue;
        Configuration config = OA.getSharedConfiguration();
        if (config == null) {
            // Without a shared configuration nothing changes, but true still lets the switch store
            // its value.
            return true;
        }
        Logger logger = config.getLogger();
        if (logger instanceof StackedLogger) {
            for (Logger tmpLogger : ((StackedLogger) logger).getLoggers()) {
                // Switches the same non-confidential file loggers that shareSupportLog shares; a
                // single logger that is not stacked is left unchanged.
                if (! tmpLogger.isConfidentialLogger() && tmpLogger instanceof FileLogger) {
                    FileLogger fileLogger = (FileLogger) tmpLogger;
                    // Each logger gets a supplier that always returns the captured value.
                    fileLogger.setLogEnabled(() -> newValueBoolean);
                }
            }
        }
        return true;
    }

    /**
     * An inner class, so it can reach the fragment's context, strings and snackbar. It is
     * registered only between ON_RESUME and ON_PAUSE of the manual owner.
     */
    public class OfflineMapsCallback extends OfflineClearReceiver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void registerBroadcastReceiver() {
            // Restores the bar if a clear is already running when the screen resumes, because
            // broadcasts sent while paused were not received.
            showProgressSnackbar(ClearOfflineDatabaseService.isRunning());
            // LocalBroadcastManager delivers only broadcasts sent inside this app process.
            LocalBroadcastManager.getInstance(SettingsFragment.this.requireContext()).registerReceiver(this, OfflineClearReceiver.createIntentFilter());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void unregisterBroadcastReceiver() {
            LocalBroadcastManager.getInstance(SettingsFragment.this.requireContext()).unregisterReceiver(this);
        }

        @Override
        public void onStarted() {
            showProgressSnackbar(true);
        }

        @Override
        public void onFinished(boolean successful, String error) {
            // Always hide the loading screen.
            showProgressSnackbar(false);

            // The toast requires a context.
            Context context = SettingsFragment.this.getContext();
            if (context == null) {
                return;
            }

            // Always reset the offline repository update.
            OfflineUpdateState offlineUpdateState = new OfflineUpdateState(context);
            // Runs whether or not the clear succeeded.
            offlineUpdateState.setPending(false);

            // Handle failed deletion requests (fatal error).
            if (!successful) {
                Toast.makeText(context, SettingsFragment.this.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Showing builds a new bar only when none is visible and a view exists, so repeated onStarted
     * calls do not stack bars; hiding always clears the field.
     */
    public final void showProgressSnackbar(boolean show) {
        if (show) {
            View view = getView();
            // getView is null outside the view lifetime, and then no bar is shown.
            if ((progressSnackbar == null || !progressSnackbar.isShown()) && view != null) {
                progressSnackbar = SnackbarFactory.create(
                        requireContext(),
                        view,
                        getString(R.string.cache_setting_progress),
                        true,
                        0,
                        false
                ).setAction(R.string.cancel, this::cancelOfflineClear);
                progressSnackbar.show();
            }
        } else {
            if (progressSnackbar != null && progressSnackbar.isShown()) {
                progressSnackbar.dismiss();
            }
            // Cleared even when the bar was no longer visible, so the next show builds a fresh
            // one.
            progressSnackbar = null;
        }
    }

    /**
     * A bare LifecycleOwner whose registry moves only when the fragment forwards events to it.
     */
    public static class FragmentLifecycleOwner implements LifecycleOwner {

        /**
         * The registry starts INITIALIZED and changes only through handleLifecycleEvent calls.
         */
        public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

        @Override
        public LifecycleRegistry getLifecycle() {
            return lifecycleRegistry;
        }

    }

}
