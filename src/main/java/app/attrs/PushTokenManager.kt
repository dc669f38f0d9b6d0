package app.attrs

import android.content.Context
import com.zendelix.push.PushTokenService

/** The push-messaging token of this install. */
class PushTokenManager private constructor(private val context: Context) {

    fun interface TokenCallback {
        fun onToken(token: String?)
    }

    /** The callback gets the token (null when there is none) on the main thread. */
    fun loadToken(callback: TokenCallback) {
        PushTokenService.requestToken(context, SCOPE) { callback.onToken(it) }
    }

    companion object {
        private const val SCOPE = "messaging"

        private var instance: PushTokenManager? = null

        @JvmStatic
        fun isAvailable(context: Context): Boolean = PushTokenService.isAvailable(context)

        /** One manager for the application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushTokenManager =
            instance?.takeIf { it.context == context.applicationContext }
                ?: PushTokenManager(context.applicationContext).also { instance = it }
    }
}
