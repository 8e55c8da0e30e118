/*
 * Describes a request for the current user's open courses, parsing the JSON reply into BaseData
 * holding a List of CourseBean.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.api.lesson.bean.CourseBean
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class OpenCourseListRequest : RequestBuilder<BaseData<List<CourseBean>>>() {

    /**
     * Same parameters as MyClassListRequest: fixed "from" of 1 and the current user's id, null
     * when nobody is logged in.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "from" to 1,
            "studentId" to UserManager.currentUser()?.id
        )
    }

    override fun getUrl(): String  = "${AppConfig.baseUrl}/app/getOpenCourseByUserId"

    override fun parse(string: String): BaseData<List<CourseBean>> {
        // TypeToken preserves List<CourseBean> so elements are built as CourseBean.
        val type = object : TypeToken<BaseData<List<CourseBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }

}
