/*
 * Asks the server for one lesson and its plan by lesson id and turns the JSON reply into a
 * BaseData holding a LessonBean.
 */
package app.api.lesson

import app.api.BaseData
import app.api.lesson.bean.LessonBean
import app.net.AppConfig
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** Fetches one lesson with its lesson plan. */
class LessonPlanRequest(private val lessonId: Int) : RequestBuilder<BaseData<LessonBean>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/app/getLessonPlan"

    override fun getParams(): Map<String, Any?> = mapOf("lessonId" to lessonId)

    /**
     * The anonymous TypeToken subclass keeps the full generic type, so Gson builds a LessonBean
     * inside the envelope rather than a plain map.
     */
    override fun parse(json: String): BaseData<LessonBean> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<LessonBean>>() {}.type)
}
