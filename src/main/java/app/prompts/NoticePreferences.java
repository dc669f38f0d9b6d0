package app.prompts;

import android.content.Context;
import android.content.SharedPreferences;

/** Which notices were already acknowledged; kept in its own preferences file. */
public class NoticePreferences {

    private final SharedPreferences preferences;

    public NoticePreferences(Context context) {
        preferences = context.getSharedPreferences("notice_preferences", Context.MODE_PRIVATE);
    }

    /** Forgets everything stored here. */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
