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

        @Volatile
        private var instance: PushTokenManager? = null

        @JvmStatic
        fun isAvailable(context: Context): Boolean = PushTokenService.isAvailable(context)

        @JvmStatic
        fun getInstance(context: Context): PushTokenManager =
            instance ?: synchronized(this) {
                instance ?: PushTokenManager(context.applicationContext).also { instance = it }
            }
    }
}
