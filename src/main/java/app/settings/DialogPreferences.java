package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** Which dialogs the user asked not to show again; kept in its own preferences file. */
public class DialogPreferences {

    private final SharedPreferences preferences;

    public DialogPreferences(Context context) {
        preferences = context.getSharedPreferences("dialog_preferences", Context.MODE_PRIVATE);
    }

    /** Forgets everything stored here. */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
