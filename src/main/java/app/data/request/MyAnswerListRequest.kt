/*
 * Builds a paged request for the current user's answers in a class, optionally narrowed to a year
 * and month, sent to ApiUrls.queryMyClassAnswerUrl and parsed into BaseData holding a list of
 * AnswerBean.
 */
package app.data.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.AnswerBean
import com.google.gson.reflect.TypeToken

class MyAnswerListRequest(

    val classId: Int,

    val currentPage: Int,

    val type: String,

    val year: Int = 0,

    val month: Int = 0,

) : RequestBuilder<BaseData<List<AnswerBean>>>() {
    override fun parse(string: String): BaseData<List<AnswerBean>> {
        val type = object : TypeToken<BaseData<List<AnswerBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    /**
     * The constructor defaults of 0 for year and month mean no year or month filter.
     */
    override fun getParams(): Map<String, Any?> {
        // a year or month of 0 is sent as null
        return mapOf(
            "classId" to classId,
            "studentId" to UserManager.userInfo?.id,
            "type" to type,
            "currentPage" to currentPage,
            "pageSize" to 20,
            "year" to (if (year == 0) null else year),
            "month" to (if (month == 0) null else month),
        )
    }

    override fun getUrl(): String {
        return ApiUrls.queryMyClassAnswerUrl
    }
}
