/*
 * Kotlin function passed to TrackRecorderController.withService. When the service arrives, invoke
 * asks it to lengthen the track and returns null as the Unit result.
 */
package app.settings;

import com.zendelix.showcase.trackrecorder.TrackRecorderService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class StopRecorderCallback implements Function1<TrackRecorderService, Unit> {

    public final SettingsFragment settingsFragment;

    public StopRecorderCallback(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    @SuppressWarnings({"all"})
    public Unit invoke(TrackRecorderService trackRecorderService) {
        trackRecorderService.makeTrackLonger();
        return null;
    }

}
