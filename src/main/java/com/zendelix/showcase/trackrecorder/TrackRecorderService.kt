package com.zendelix.showcase.trackrecorder

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import java.io.File

/**
 * Records a track from the GPS fixes while it runs: one CSV file per recording
 * (time,latitude,longitude,altitude) in <external files>/tracks, the folder the settings export.
 */
class TrackRecorderService : Service() {

    private var trackFile: File? = null

    private val listener = LocationListener { location ->
        trackFile?.appendText("${location.time},${location.latitude},${location.longitude},${location.altitude}\n")
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (trackFile == null) {
            val dir = File(getExternalFilesDir(null), "tracks").apply { mkdirs() }
            trackFile = File(dir, "track_${System.currentTimeMillis()}.csv").apply { writeText("$HEADER\n") }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getSystemService(LocationManager::class.java)
                    ?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
            }
        }
        return START_STICKY
    }

    /**
     * Developer aid: appends the recorded points once more in reverse order, with times going on
     * after the last point, so the track leads back to its start and is about twice as long.
     */
    fun makeTrackLonger() {
        val file = trackFile ?: return
        val points = file.readLines().drop(1).filter { it.isNotBlank() }
        if (points.size < 2) return
        val lastTime = points.last().substringBefore(',').toLong()
        file.appendText(points.dropLast(1).asReversed().joinToString("") {
            "${2 * lastTime - it.substringBefore(',').toLong()},${it.substringAfter(',')}\n"
        })
    }

    override fun onDestroy() {
        getSystemService(LocationManager::class.java)?.removeUpdates(listener)
        instance = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val HEADER = "time,latitude,longitude,altitude"

        /** The service while it runs (created and not destroyed). */
        @Volatile
        @JvmStatic
        var instance: TrackRecorderService? = null
            private set
    }
}
