package texts;

import androidx.annotation.Nullable;

public final class TextFormatter {

    private TextFormatter() {
    }

    /** The text cut to at most maxLength characters, ending in an ellipsis when cut. */
    @Nullable
    public static CharSequence format(@Nullable CharSequence text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.subSequence(0, Math.max(0, maxLength - 1)) + "\u2026";
    }
}
