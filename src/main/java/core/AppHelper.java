package core;

import com.zendelix.showcase.OAApplication;

/** Holder reached through OAApplication.getAppHelper; nothing calls members on it yet. */
public class AppHelper {

    public AppHelper(OAApplication application) {
    }
}
