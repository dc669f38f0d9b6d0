package com.zendelix.showcase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.settings.VersionInfo;

/**
 * Chooser intents that share app files as content URIs of the app's FileProvider
 * (authority: package name + ".fileprovider", paths in res/xml/file_paths.xml). Each returns
 * null when there is nothing it can share.
 */
public final class ShareIntents {

    private ShareIntents() {
    }

    @Nullable
    public static Intent createMultiShareIntent(Context context, List<File> files, String title) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (File file : files) {
            Uri uri = uriFor(context, file);
            if (uri != null) {
                uris.add(uri);
                // One type when all files agree, else any type.
                String fileType = URLConnection.guessContentTypeFromName(file.getName());
                type = (type == null || type.equals(fileType)) && fileType != null ? fileType : "*/*";
            }
        }
        if (uris.isEmpty()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType(type)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return chooser(intent, title);
    }

    @Nullable
    public static Intent createShareIntent(Context context, File file, String mimeType, String title) {
        Uri uri = uriFor(context, file);
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri);
        return chooser(intent, title);
    }

    /**
     * Like createShareIntent, with an optional subject and, when withDeviceInfo is set, the
     * version and device details as text (for support requests).
     */
    @Nullable
    public static Intent createExtendedShareIntent(Context context, File file, String mimeType, String title, @Nullable String subject, boolean withDeviceInfo) {
        Uri uri = uriFor(context, file);
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (withDeviceInfo) {
            intent.putExtra(Intent.EXTRA_TEXT, VersionInfo.getVersionDetails(context));
        }
        return chooser(intent, title);
    }

    /** Null for a missing file or one outside the provider's paths. */
    @Nullable
    private static Uri uriFor(Context context, File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Intent chooser(Intent intent, String title) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, title);
    }
}
