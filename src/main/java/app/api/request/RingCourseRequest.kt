/*
 * Fetches CourseBean entries from the course-video URL for one ring id, parsing the reply into a
 * BaseData list.
 */
package app.api.request

import app.api.BaseData
import app.appointment.bean.CourseBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * @Describe: 按ringId请求课程列表
 */
class RingCourseRequest(
    val ringId: Int
    ) : RequestBuilder<BaseData<List<CourseBean>>>() {

    override fun getUrl(): String = ApiUrls.courseVideoUrl

    override fun getParams(): Map<String, Any?> {
        val params = HashMap<String, Any?>()
        // type is always sent as the fixed value 1 alongside the ring id.
        params.put("type", 1)
        params.put("ringId", ringId)
        return params
    }

    override fun parse(string: String): BaseData<List<CourseBean>> =
        JsonParser
            .fromJson(string, object : TypeToken<BaseData<List<CourseBean>>>() {}.type)
}
