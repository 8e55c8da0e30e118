/*
 * Describes a request for one class's lessons and videos by giving its query parameters, its
 * endpoint under AppConfig.baseUrl and how its JSON reply is parsed into
 * BaseData<LessonAndVideoBean>.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.api.lesson.bean.LessonAndVideoBean
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class LessonVideoListRequest(
    private val classId: Int,
    private val currentPage: Int
) :
    RequestBuilder<BaseData<LessonAndVideoBean>>() {

    /**
     * Fixed limit 1000 with the given currentPage asks for up to 1000 items per page; no user id
     * is sent, only classId.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "classId" to classId,
            "currentPage" to currentPage,
            "limit" to 1000
        )
    }

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/getLessonAndVideo"

    override fun parse(string: String): BaseData<LessonAndVideoBean> {
        // The anonymous TypeToken subclass keeps the full generic type, so the parser sees
        // BaseData of LessonAndVideoBean despite erasure.
        val type = object : TypeToken<BaseData<LessonAndVideoBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
