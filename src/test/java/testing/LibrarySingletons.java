package testing;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each test has a new application, but these library singletons keep the first one (a device has
 * only one): forget them before a test.
 */
public final class LibrarySingletons {

    private LibrarySingletons() {
    }

    public static void reset() throws Exception {
        set(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        set(LocalBroadcastManager.class, "mInstance");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void set(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
