/*
 * Sends a lesson's saved replay position and duration, as VodProgressStore holds them, to the
 * server's study record endpoint.
 */
package app.shared.main.core.data.record

import android.content.Context
import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.shared.main.core.player.vod.VodProgressStore
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** Tells the server how far the user got in a lesson's replay (the saved progress). */
object StudyRecordReporter {
    fun report(context: Context, lessonId: Int) {
        // Both values are read when report is called. No success or failure handlers are set, so
        // the reply is not looked at here.
        StudyRecordRequest(lessonId, VodProgressStore.getPosition(lessonId), VodProgressStore.getDuration(lessonId)).executePost()
    }

    private class StudyRecordRequest(private val lessonId: Int, private val position: Long, private val duration: Long) :
        RequestBuilder<BaseData<*>>() {
        override fun getUrl(): String = "${AppConfig.baseUrl}/app/saveStudyRecord"

        /**
         * studentId is the signed-in user's id, or null when currentUser() returns null.
         */
        override fun getParams(): Map<String, Any?> = mapOf(
            "studentId" to UserManager.currentUser()?.id,
            "lessonId" to lessonId,
            "position" to position,
            "duration" to duration
        )

        override fun parse(json: String): BaseData<*> = JsonParser.fromJson(json, object : TypeToken<BaseData<*>>() {}.type)
    }
}
