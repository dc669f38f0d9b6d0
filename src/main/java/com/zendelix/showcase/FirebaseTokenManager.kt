package com.zendelix.showcase

import android.content.Context
import com.zendelix.push.PushTokenService

/** The install's token for A/B testing, from the push-messaging service. */
class FirebaseTokenManager private constructor(private val context: Context) {

    /** The callback gets the token (null when there is none) on the main thread. */
    fun loadToken(callback: (String?) -> Unit) {
        PushTokenService.requestToken(context, SCOPE) { callback(it) }
    }

    companion object {
        private const val SCOPE = "ab_testing"

        private var instance: FirebaseTokenManager? = null

        /** One manager for the application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseTokenManager =
            instance?.takeIf { it.context == context.applicationContext }
                ?: FirebaseTokenManager(context.applicationContext).also { instance = it }
    }
}
