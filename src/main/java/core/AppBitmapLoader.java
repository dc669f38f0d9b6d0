/*
 * Implements the SDK's bitmap loader and picks the source by URI scheme: content URIs go through
 * the content resolver, and everything else goes to BitmapFactory.decodeFile.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zendelix.sdk.utils.glide.PluggableBitmapCreatorFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a file path, a file: URI or a content: URI; null when it cannot be read or decoded. */
public class AppBitmapLoader implements PluggableBitmapCreatorFactory.BitmapLoader {

    private final Context context;

    public AppBitmapLoader(Context context) {
        // Keeping the application context stops the loader from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadBitmap(String source) {
        Uri uri = Uri.parse(source);
        if ("content".equals(uri.getScheme())) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                return null;
            }
        }
        // A file: URI is decoded from its path; a plain path such as "/sdcard/a.png" has no scheme
        // and is decoded as given.
        return BitmapFactory.decodeFile("file".equals(uri.getScheme()) ? uri.getPath() : source);
    }
}
