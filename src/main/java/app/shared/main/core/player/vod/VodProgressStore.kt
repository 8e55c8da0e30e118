package app.shared.main.core.player.vod

import android.content.Context
import app.net.AppConfig

/** Where a Gensee replay was left, and how long it is, per lesson (ms). */
object VodProgressStore {
    private val prefs get() = AppConfig.context.getSharedPreferences("vod_progress", Context.MODE_PRIVATE)

    /**
     * Int ms are stored as Long, under one key per lesson id.
     */
    fun saveDuration(lessonId: Int, duration: Int) = prefs.edit().putLong("lesson_duration_$lessonId", duration.toLong()).apply()

    fun savePosition(lessonId: Int, position: Int) = prefs.edit().putLong("lesson_position_$lessonId", position.toLong()).apply()

    /**
     * 0 for a lesson never saved.
     */
    fun getPosition(lessonId: Int): Long = prefs.getLong("lesson_position_$lessonId", 0)

    fun getDuration(lessonId: Int): Long = prefs.getLong("lesson_duration_$lessonId", 0)
}
