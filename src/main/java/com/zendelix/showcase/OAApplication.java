/*
 * Sets up process-wide state when the Android application starts. A static block first registers a
 * mixin on the shared object mappers. onCreate then runs in order: picking the API server for the
 * account, creating the AppServices and AppHelper that the static getters hand out, building the
 * shared SDK configuration with loggers and then a country, creating notification channels,
 * preparing Mapbox offline use, restarting the beacon and audio guide services and scheduling
 * cache cleanup. The shared configuration held by OA is the main shared state, replaced by
 * configureLoggers and then by applyCountryConfig.
 */
package com.zendelix.showcase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.util.TileServerOptions;
import com.zendelix.navigation.R;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.ManifestReader;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.LogcatLogger;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippetMixin;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.glide.PluggableBitmapCreatorFactory;
import com.zendelix.showcase.buddybeacon.BuddyBeaconController;
import com.zendelix.showcase.buddybeacon.BuddyBeaconHelper;
import com.zendelix.showcase.buddybeacon.BuddyBeaconService;
import com.zendelix.showcase.content.audioguide.player.AudioGuideService;
import com.zendelix.skyline.misc.SkylineDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import travel.TravelCacheCleaner;

import maps.MapCacheCleaner;

import audioguide.AudioGuideChecker;

import settings.AccountSettings;
import settings.AppInitializer;
import settings.SignedInAccount;

import core.AppBitmapLoader;
import core.AppHelper;
import core.AppLog;
import core.AppServices;

import scheduling.CacheScheduler;

import logging.ErrorLog;

import bootstrap.Bootstrap;

import cache.CacheStore;

import offline.MapDownloader;

import features.FeatureFlags;

public class OAApplication extends Application {

    public AppServices appServices;
    public AppHelper appHelper;

    static {
        // Runs once when the class loads, before onCreate, so both the plain and the validating
        // shared mapper apply OoiSnippetMixin to OoiSnippet for all mapping done afterwards.
        ObjectMappers.getSharedMapper().addMixIn(OoiSnippet.class, OoiSnippetMixin.class);
        ObjectMappers.getSharedValidatingMapper().addMixIn(OoiSnippet.class, OoiSnippetMixin.class);
    }

    /**
     * Reaches the running OAApplication through the application context; returns null for a null
     * context or when the application object is another class, so callers must handle null.
     */
    public static AppServices getAppServices(Context context) {
        return (context != null && context.getApplicationContext() instanceof OAApplication) ?
                ((OAApplication) context.getApplicationContext()).appServices : null;
    }

    /**
     * Same lookup as getAppServices for the AppHelper, with null in the same two cases.
     */
    public static AppHelper getAppHelper(Context context) {
        return (context != null && context.getApplicationContext() instanceof OAApplication) ?
                ((OAApplication) context.getApplicationContext()).appHelper : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android P on, a WebView data directory may serve only one process, so any process
        // whose name differs from the package name gets its own suffix; this has to happen before
        // that process creates any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (getPackageName() != null && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // configureLoggers rebuilds the shared configuration from the manifest configuration, and
        // later applyCountryConfig adds the country to it. Keep this in mind when reordering these calls.
        initPlatformServices();
        // From here on the static getters return these instances instead of null.
        appServices = new AppServices(this);
        appHelper = new AppHelper(this);
        configureLoggers();
        createNotificationChannels();
        // The final true makes the XML defaults be read again on every start; values the user
        // already stored are kept.
        PreferenceManager.setDefaultValues(this, de.alpstein.alpregio.Neanderlandsteig.R.xml.preferences, true);
        new FeatureFlags(getApplicationContext()).setEnabled(false);
        initMapbox();
        ShowcaseStarter.start(this);
        AppLog.init(this);
        restartBuddyBeaconIfNeeded();
        restartAudioGuideIfNeeded();
        Bootstrap.run(this);
        applyCountryConfig();

        // Set glide bitmap creator
        PluggableBitmapCreatorFactory.INSTANCE.setPluggableBitmapLoader(new AppBitmapLoader(this));

        scheduleCleanup();

        AppInitializer.initialize(this);
    }

    /**
     * Picks a country code in up to three steps and stores it upper-cased: network country, then
     * SIM country when the network value isn't two characters long, then the default locale's
     * country when still null or empty. Example: network "" and SIM "at" give "AT".
     */
    public final void applyCountryConfig() {

        // Configure country
        Configuration configuration = OA.getSharedConfiguration();
        // Without a shared configuration there is nothing to set the country on.
        if (null == configuration) {
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = telephonyManager.getNetworkCountryIso();
        if (networkCountry.length() != 2) {
            networkCountry = telephonyManager.getSimCountryIso();
        }

        if (networkCountry == null || networkCountry.isEmpty()) {
            networkCountry = Locale.getDefault().getCountry();
        }
        // The locale country can be empty too; then the shared configuration is left as it was.
        if (!networkCountry.isEmpty()) {
            OA.setSharedConfiguration(configuration.newBuilder().country(networkCountry.toUpperCase()).build());
        }
    }

    /**
     * Starts from the manifest configuration rather than the current shared one, so another call
     * discards what was added since; with no manifest configuration nothing changes.
     */
    public final void configureLoggers() {
        Configuration configuration = ManifestReader.getConfiguration(this);
        if (null == configuration) {
            return;
        }

        // The Logcat and file loggers both take AppServices method references for their enabled
        // state and priority instead of fixed values.
        Logger androidLogger = new LogcatLogger();
        androidLogger.setLogEnabled(AppServices::isLogEnabled);
        androidLogger.setLogPriority(AppServices::getLogPriority);

        Logger fileLogger = new FileLogger(this);
        fileLogger.setLogEnabled(AppServices::isLogEnabled);
        fileLogger.setLogPriority(AppServices::getLogPriority);

        // Created with a fixed list of event names; its enabled state comes from a resource and
        // its priority from getLogPriorityLevel.
        Logger trackingFirebaseLogger = TrackingLoggers.create("sync_serverstate_ids_vanished",
                "oasdk_token_validation_failed",
                "tracking_invalid_end_segment_data",
                "tracking_new_value_with_less_segments",
                "tracking_new_value_less_segment_coords",
                "tracking_invalid_state_on_create",
                "billing_sync_error");
        // The resource is read once here and the lambda captures that value.
        boolean enableFirebase = getResources().getBoolean(R.bool.firebase__enabled);
        trackingFirebaseLogger.setLogEnabled(() -> enableFirebase);
        trackingFirebaseLogger.setLogPriority(OAApplication::getLogPriorityLevel);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The support debug preference is read once and captured below, so switching it takes
        // effect only when configureLoggers runs again.
        boolean isSupportDebugEnabled = preferences.getBoolean(getString(R.string.preference_key_app_general_activate_support_debug), false);
        Logger supportFileLogger = new FileLogger(this, "support_log", false);
        supportFileLogger.setLogEnabled(() -> isSupportDebugEnabled);

        // The shared configuration becomes the manifest configuration plus these four loggers.
        OA.setSharedConfiguration(configuration
                .newBuilder()
                .loggers(androidLogger, fileLogger, trackingFirebaseLogger, supportFileLogger)
                .build());
    }

    /**
     * A signed-in account uses the API server named in the manifest configuration; any other
     * account falls back to the default server. onCreate runs this before creating AppServices.
     */
    public final void initPlatformServices() {
        AccountSettings accountSettings = new AccountSettings(this);

        Configuration configuration = ManifestReader.getConfiguration(this);
        Configuration.ApiServer apiServer = configuration.getApiServer();
        if (accountSettings.getAccount() instanceof SignedInAccount) {
            accountSettings.useApiServer(this, apiServer);
        } else {
            accountSettings.useDefaultApiServer(this);
        }
    }

    /**
     * Create the notification channels for O+
     */
    public final void createNotificationChannels() {
        // Channels exist only on Android O and later, so older versions skip this; creating a
        // channel whose id already exists is allowed on these versions and doesn't reset the
        // user's changes to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                List<NotificationChannel> channels = new ArrayList<>();

                // Only the alerts channel uses high importance, letting its notifications
                // interrupt; every channel is public on the lock screen.
                NotificationChannel alertChannel = new NotificationChannel(
                        getString(R.string.notification_channel_alerts_id),
                        getString(R.string.notification_channel_alerts),
                        NotificationManager.IMPORTANCE_HIGH);
                alertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                // The download, other, tracking, buddy beacon and audio guide channels all turn
                // off vibration, lights and sound; buddy beacon and audio guide also use low
                // importance.
                NotificationChannel downloadChannel = new NotificationChannel(
                        getString(R.string.notification_channel_offline_downloads_id),
                        getString(R.string.notification_channel_offline_downloads),
                        NotificationManager.IMPORTANCE_DEFAULT);
                downloadChannel.enableVibration(false);
                downloadChannel.enableLights(false);
                downloadChannel.setSound(null, null);
                downloadChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationChannel otherChannel = new NotificationChannel(
                        getString(R.string.notification_channel_other_id),
                        getString(R.string.notification_channel_other),
                        NotificationManager.IMPORTANCE_DEFAULT);
                otherChannel.enableVibration(false);
                otherChannel.enableLights(false);
                otherChannel.setSound(null, null);
                otherChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationChannel trackingChannel = new NotificationChannel(
                        getString(R.string.notification_channel_tracking_id),
                        getString(R.string.notification_channel_tracking),
                        NotificationManager.IMPORTANCE_DEFAULT);
                trackingChannel.enableVibration(false);
                trackingChannel.enableLights(false);
                trackingChannel.setSound(null, null);
                trackingChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationChannel buddyBeaconChannel = new NotificationChannel(
                        getString(R.string.notification_channel_buddybeacon_id),
                        getString(R.string.buddybeacon_heading),
                        NotificationManager.IMPORTANCE_LOW);
                buddyBeaconChannel.setDescription(getString(R.string.buddybeacon_setting_sending_notification));
                buddyBeaconChannel.enableVibration(false);
                buddyBeaconChannel.enableLights(false);
                buddyBeaconChannel.setSound(null, null);
                buddyBeaconChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationChannel audioGuideChannel = new NotificationChannel(
                        getString(R.string.notification_channel_audioguide_id),
                        getString(R.string.audio_guide),
                        NotificationManager.IMPORTANCE_LOW);
                audioGuideChannel.enableVibration(false);
                audioGuideChannel.enableLights(false);
                audioGuideChannel.setSound(null, null);
                audioGuideChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                channels.add(alertChannel);
                channels.add(downloadChannel);
                channels.add(trackingChannel);
                channels.add(otherChannel);
                channels.add(buddyBeaconChannel);
                channels.add(audioGuideChannel);
                // All six channels are registered in one call.
                notificationManager.createNotificationChannels(channels);
            }
        }
    }


    public final void scheduleCleanup() {
        // Passes the lifecycle owner of the whole process and clearCacheInBackground as the
        // callback to CacheScheduler.
        CacheScheduler.schedule(this, ProcessLifecycleOwner.get(), this::clearCacheInBackground);
    }

    /**
     * Clears the app cache store, the map cache, the travel cache, skyline data and finally the
     * SDK cache; one try block covers every step, so the first exception skips the rest and is
     * only printed.
     */
    public final void clearAllCaches(OAX oax) {
        try {
            CacheStore.of(this).clear();
            new MapCacheCleaner(this).clear(false);
            new TravelCacheCleaner(this).clear();

            SkylineDataUtils.newInstance().deleteAllSkylineData();

            oax.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues clearAllCaches as an async block with no callback and returns at once; null stands in
     * for the Unit result.
     */
    public final Unit clearCacheInBackground() {
        OAX oax = new OAX(this);
        oax.util().block(() -> {
            clearAllCaches(oax);
        }).async(null);
        return null;
    }

    /**
     * Called for each start request observed in restartBuddyBeaconIfNeeded; starts
     * BuddyBeaconService with the start action only when the request says active and the
     * controller reports it is not running, so an already running beacon isn't started again.
     */
    public final Unit restartBeaconIfNeeded(BuddyBeaconController controller, Boolean beaconActive) {
        if (beaconActive && !controller.isRunning()) {
            try {
                AppLog.debug("service started at app start");
                Intent intent = new Intent(this, BuddyBeaconService.class);
                intent.setAction("action_beacon_start");
                startService(intent);
            }
            // Background service start exception
            catch (IllegalStateException e) {
                // On Android O and later startService throws IllegalStateException when the app
                // may not start a background service; the failure is logged as a warning and
                // startup carries on.
                e.printStackTrace();
                ErrorLog.warn("OAApplication", "Failed to restart BuddyBeaconService (app is in background): " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Starts AudioGuideService only when the feature resource is on and AudioGuideChecker reports
     * availability; if either check fails, it returns without logging.
     */
    public final void restartAudioGuideIfNeeded() {
        boolean isAudioGuideEnabled = getResources().getBoolean(R.bool.audioguide__enabled);

        if(!isAudioGuideEnabled) {
            return;
        }

        AudioGuideChecker audioGuideChecker = new AudioGuideChecker(this);

        if(!audioGuideChecker.isAvailable()){
            return;
        }

        try {
            AppLog.info("service started at app start");
            Intent intentStartGuide = new Intent(this, AudioGuideService.class);
            intentStartGuide.setAction("action_audio_guide_start");
            startService(intentStartGuide);

        }
        // Background service start exception
        catch (IllegalStateException e) {
            // Same background start restriction as in restartBeaconIfNeeded, handled the same way.
            e.printStackTrace();
            ErrorLog.warn("OAApplication", "Failed to restart AudioGuideService (app is in background): " + e.getMessage());
        }
    }

    /**
     * Unlike the audio guide, the beacon isn't started here directly: after the feature resource
     * and canStart checks, it subscribes to start requests, each handled by restartBeaconIfNeeded
     * with this one controller.
     */
    public final void restartBuddyBeaconIfNeeded() {
        boolean isBuddyBeaconEnabled = getResources().getBoolean(R.bool.buddy_beacon__enabled);

        if (!isBuddyBeaconEnabled) {
            return;
        }

        BuddyBeaconController buddyBeaconController = new BuddyBeaconController(this);

        if (!buddyBeaconController.canStart()) {
            return;
        }

        BuddyBeaconHelper.observeStartRequests(this, beaconActive -> restartBeaconIfNeeded(buddyBeaconController, beaconActive));
    }

    /**
     * Mapbox is initialized with tile server options passed through withOfflineEnabled; automatic
     * pack database runs are turned off before MapDownloader runs its downloads.
     */
    public final void initMapbox() {
        Mapbox.getInstance(this, OAApplication::withOfflineEnabled);
        OfflineManager.getInstance(this).runPackDatabaseAutomatically(false);
        new MapDownloader(this).runDownloads();
    }

    /**
     * Passes null through unchanged; otherwise turns offline use on and returns the same options
     * object.
     */
    public static TileServerOptions withOfflineEnabled(TileServerOptions opts) {
        if (opts == null) {
            return null;
        }
        opts.setOfflineEnabled(true);
        return opts;
    }

    /**
     * Fixed DEBUG priority, used by the tracking logger built in configureLoggers.
     */
    public static Integer getLogPriorityLevel() {
        return Log.DEBUG;
    }

    /**
     * Starts several loads with no callbacks and returns before any finishes, so results and
     * errors aren't seen here; the facility category tree and responsibles load only when the
     * dms__enabled resource is true.
     */
    public static void preloadContent(Context context) {
        OAX oax = new OAX(context);
        oax.routing().loadTree(OoiType.TOUR).async(null);
        oax.routing().loadTree(OoiType.TRACK).async(null);
        oax.project().contentTypes().async(null);
        oax.platformData().loadWaypointIcons(null);
        oax.platformData().loadTrackStatsCategories().async(null);
        if (context.getResources().getBoolean(R.bool.dms__enabled)) {
            oax.category().loadTree(OoiType.FACILITY, false).async(null);
            oax.cms().communityAddon().fetchResponsibles().async(null);
        }
    }
}
