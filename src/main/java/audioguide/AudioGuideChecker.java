package audioguide;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendelix.navigation.R;

import java.io.File;

/** Whether the user's audio guide can run: enabled in the preferences and its audio files present. */
public class AudioGuideChecker {

    private final Context context;

    public AudioGuideChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The guide's audio files in <filesDir>/audioguide, or none. */
    public static File[] tracks(Context context) {
        File[] files = new File(context.getFilesDir(), "audioguide").listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    public static void setEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(context.getString(R.string.preference_key_audio_guide_enabled), enabled).apply();
    }

    public boolean isAvailable() {
        return preferences(context).getBoolean(context.getString(R.string.preference_key_audio_guide_enabled), false)
                && tracks(context).length > 0;
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
