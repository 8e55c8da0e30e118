package app.main.core.base.util.gensee

import android.content.Context
import app.net.AppConfig

/** How far each recorded video (by vodId) was watched, and its length (ms); 0 = never watched. */
object GenseeVodUtil {
    private val prefs get() = AppConfig.context.getSharedPreferences("vod_progress", Context.MODE_PRIVATE)

    /**
     * Position and length are saved together, both in milliseconds, keyed by vodId.
     */
    fun saveProgress(vodId: String, position: Long, duration: Long) =
        prefs.edit().putLong("vod_position_$vodId", position).putLong("vod_duration_$vodId", duration).apply()

    fun getVideoTotalDuration(vodId: String): Long = prefs.getLong("vod_duration_$vodId", 0)

    /**
     * Gives 0 for a video never saved, the same as the start.
     */
    fun getVideoPosition(vodId: String): Long = prefs.getLong("vod_position_$vodId", 0)
}
