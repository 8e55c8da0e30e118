/*
 * Builds a request that records a like or an unlike of one course video by the current user, and
 * parse reads the reply as a BaseData whose payload type is left open.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class CoursesVideoFabulousRequest(private val courseVideoId: Int, private val isLike: Boolean) :
    RequestBuilder<BaseData<*>>() {
    override fun getUrl() = "${AppConfig.baseUrl}/teacherRing/getCoursesVideoFabulous"

    override fun parse(string: String): BaseData<*> {
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    /**
     * When isLike is true the request sends type 0, and when it is false it sends type 1.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "stuId" to UserManager.getUser()?.userId,
        "coursesVideoId" to courseVideoId,
        "type" to if (isLike) 0 else 1
    )
}
