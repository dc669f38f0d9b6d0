package app.images;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

/** Where photos saved to the device storage go: Pictures/<app name>. */
public final class ImageStorage {

    private ImageStorage() {
    }

    /**
     * Null when the fragment is detached, shared storage is not mounted, or create is set and the
     * folder cannot be made.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static File getPhotoDirectory(Fragment fragment, boolean create) {
        Context context = fragment.getContext();
        if (context == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        return !create || directory.isDirectory() || directory.mkdirs() ? directory : null;
    }
}
