package com.zendelix.showcase.trackrecorder

import android.content.Context

/** Reaches the track recorder service. */
class TrackRecorderController private constructor() {

    companion object {
        /** Runs the callback with the recorder service when it runs; otherwise nothing happens. */
        @JvmStatic
        fun withService(@Suppress("UNUSED_PARAMETER") context: Context, callback: (TrackRecorderService) -> Unit) {
            TrackRecorderService.instance?.let(callback)
        }
    }
}
