package com.zendelix.sdk.utils.glide

import android.graphics.Bitmap

/** Holds the app's loader that turns an image source (url or path) into a bitmap for the SDK. */
object PluggableBitmapCreatorFactory {

    fun interface BitmapLoader {
        fun loadBitmap(source: String): Bitmap?
    }

    @Volatile
    var pluggableBitmapLoader: BitmapLoader? = null
}
