package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** Which prompts were already answered; kept in its own preferences file. */
public class PromptPreferences {

    private final SharedPreferences preferences;

    public PromptPreferences(Context context) {
        preferences = context.getSharedPreferences("prompt_preferences", Context.MODE_PRIVATE);
    }

    /** Forgets everything stored here. */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
