// Stand-in for the push-messaging service (the token issuer behind PushTokenManager and
// FirebaseTokenManager): it issues a random token per app install and scope, kept in
// SharedPreferences, and answers asynchronously on the main thread like the real service.
package com.zendelix.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.UUID;

public final class PushTokenService {

    public interface TokenListener {
        void onToken(@Nullable String token);
    }

    private PushTokenService() {
    }

    /** The stand-in service is present on every device. */
    public static boolean isAvailable(Context context) {
        return true;
    }

    /** Delivers the install's token for the scope on the main thread, issuing it on first use. */
    public static void requestToken(Context context, String scope, TokenListener listener) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("push_token_service", Context.MODE_PRIVATE);
        String token;
        synchronized (PushTokenService.class) {
            token = preferences.getString(scope, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(scope, token).apply();
            }
        }
        String issued = token;
        new Handler(Looper.getMainLooper()).post(() -> listener.onToken(issued));
    }
}
