package app.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

/** The app's version, for the version entry and its details dialog. */
public final class VersionInfo {

    /** Same as android:versionName in the manifest (the build has no generated BuildConfig). */
    public static final String VERSION_NAME = "1.0";

    private VersionInfo() {
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /** Version, package and device, one per line. */
    public static String getVersionDetails(Context context) {
        String version = VERSION_NAME;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + PackageInfoCompat.getLongVersionCode(info) + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
            // The own package is always installed.
        }
        return "Version: " + version
                + "\nPackage: " + context.getPackageName()
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
