/*
 * Builds one request: a parameter map of class, current user, task type, year and month, the
 * endpoint ApiUrls.queryClockTimeUrl, and parsing of the JSON reply into BaseData holding a list
 * of integers.
 */
package app.data.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.task.model.api.ApiUrls
import com.google.gson.reflect.TypeToken

class ClassTaskCalendarRequest(

        private val classId: Int,

        private val year: Int,

        private val month: Int,

        private val taskType: String,

        ): RequestBuilder<BaseData<List<Int>>>() {
    override fun parse(string: String): BaseData<List<Int>> {
        // The anonymous TypeToken subclass keeps the nested generic type despite erasure.
        val type = object : TypeToken<BaseData<List<Int>>>(){}.type
        return JsonParser.fromJson(string, type)
    }

    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "classId" to classId,
            "studentId" to UserManager.userInfo?.id,
            "taskType" to taskType,
            "year" to this.year,
            "month" to this.month,
        )
    }

    override fun getUrl(): String {
        return ApiUrls.queryClockTimeUrl
    }

}
