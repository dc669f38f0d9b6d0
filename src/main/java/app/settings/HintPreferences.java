package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** Which hints were already shown; kept in its own preferences file. */
public class HintPreferences {

    private final SharedPreferences preferences;

    public HintPreferences(Context context) {
        preferences = context.getSharedPreferences("hint_preferences", Context.MODE_PRIVATE);
    }

    /** Forgets everything stored here. */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
