/*
 * Collects string values in a list as put is called. format passes them in that order as the
 * format arguments of getString for the stored resource id.
 */
package app.text;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A string resource with format arguments filled in the order they are put. */
public final class TextTemplate {

    private final Context context;
    private final int stringRes;
    private final List<Object> args = new ArrayList<>();

    private TextTemplate(Context context, int stringRes) {
        this.context = context;
        this.stringRes = stringRes;
    }

    public static TextTemplate from(Context context, int stringRes) {
        return new TextTemplate(context, stringRes);
    }

    public TextTemplate put(String value) {
        args.add(value);
        return this;
    }

    public String format() {
        // Example: the resource "%1$s of %2$s" with put("3") and then put("5") gives "3 of 5". Too
        // few values for the format make String.format throw.
        return context.getString(stringRes, args.toArray());
    }
}
