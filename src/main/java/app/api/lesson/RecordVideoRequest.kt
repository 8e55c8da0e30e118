/*
 * Describes a request for the recorded video of one lesson, sending the lesson id with the current
 * user's id and parsing the reply into BaseData<VodBean>.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.main.core.base.data.model.course.VodBean
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class RecordVideoRequest(
    private val lessonId: Int
) :
    RequestBuilder<BaseData<VodBean>>() {

    /**
     * studentId is taken from the current user at call time and may be null; lessonId comes from
     * the constructor.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "from" to 1,
            "studentId" to UserManager.currentUser()?.id,
            "lessonId" to lessonId
        )
    }

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/getRecordVideo"

    override fun parse(string: String): BaseData<VodBean> {
        // TypeToken captures BaseData<VodBean> so the generic payload is typed.
        val type = object : TypeToken<BaseData<VodBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
