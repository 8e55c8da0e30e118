package app.data.api

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** The chat records of a recorded lesson. */
class LessonApi(private val id: Int) : RequestBuilder<BaseData<List<LessonApi.Record>>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/app/getLessonChatRecord"

    /**
     * The constructor id goes out as lessonId, and no user id is sent.
     */
    override fun getParams(): Map<String, Any?> = mapOf("lessonId" to id)

    override fun parse(json: String): BaseData<List<Record>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<Record>>>() {}.type)

    /** One chat message said during the lesson. */
    class Record {
        var name = ""
        var content = ""
        // time is kept as the server's string and is not parsed here.
        var time = ""
    }
}
